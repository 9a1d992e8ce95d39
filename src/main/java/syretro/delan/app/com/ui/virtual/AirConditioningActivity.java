/*
 * Simulates an air-conditioner remote on screen. One AirConditionBean, created in fillView, holds
 * power, wind, temperature and mode. Each handler in onClick changes that bean and then calls
 * refresh, which redraws every control from it. The SeekBar maps progress 1 to 16 onto
 * temperatures 16 to 31 through an offset of 15 and writes back to the bean. While power is 0, the
 * mode, wind and temperature buttons only show a toast.
 */
package syretro.delan.app.com.ui.virtual;

import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.delan.app.syretro.R;
import com.ixralin.app.Util.ToastUtil;

import syretro.delan.app.com.base.BaseActivity;

public class AirConditioningActivity extends BaseActivity {

    private TextView textTmpTop, textTmpCenter, btnCold, btnSleep, btnDehumidity, btnWind, btnSub, btnAdd,
            btnOff, btnOn, textBtnWind;
    private SeekBar seekBar;
    private ImageView actionBarLeftIv, imgAirConditionState, imgWind1, imgWind2, imgWind3;

    private AirConditionBean airConditionBean;

    @Override
    protected void initView() {
        setView(R.layout.activity_virtual_experience);
        super.initView();
        actionBarLeftIv = (ImageView) findViewById(R.id.iv_action_bar_left);
        textTmpTop = (TextView) findViewById(R.id.text_tmp_top);
        textTmpCenter = (TextView) findViewById(R.id.text_tmp_center);
        btnCold = (TextView) findViewById(R.id.btn_cold);
        btnSleep = (TextView) findViewById(R.id.btn_sleep);
        btnDehumidity = (TextView) findViewById(R.id.btn_dehumidity);
        btnWind = (TextView) findViewById(R.id.btn_wind);
        btnSub = (TextView) findViewById(R.id.btn_sub);
        btnAdd = (TextView) findViewById(R.id.btn_add);
        btnOff = (TextView) findViewById(R.id.btn_off);
        btnOn = (TextView) findViewById(R.id.btn_on);
        imgAirConditionState = (ImageView) findViewById(R.id.img_air_condition_state);
        imgWind1 = (ImageView) findViewById(R.id.img_wind1);
        imgWind2 = (ImageView) findViewById(R.id.img_wind2);
        imgWind3 = (ImageView) findViewById(R.id.img_wind3);
        textBtnWind = (TextView) findViewById(R.id.text_btn_wind);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
    }

    @Override
    protected void fillView() {
        doHiddenActionBar();
        super.fillView();
        actionBarLeftIv.setOnClickListener(this);

        btnCold.setOnClickListener(this);
        btnSleep.setOnClickListener(this);
        btnDehumidity.setOnClickListener(this);
        btnWind.setOnClickListener(this);
        btnSub.setOnClickListener(this);
        btnAdd.setOnClickListener(this);
        btnOff.setOnClickListener(this);
        btnOn.setOnClickListener(this);

        // The bean must exist before refresh and before any click or seek event. The listener is
        // attached after this first refresh, so that refresh's setProgress call does not reach it.
        airConditionBean = new AirConditionBean();
        refresh();
        seekBar.setOnSeekBarChangeListener(onSeekBarChangeListener);
    }

    private void refresh() {
        if (airConditionBean.power != 0) {
            btnOn.setSelected(true);
            btnOff.setSelected(false);
            imgAirConditionState.setImageResource(R.mipmap.kongtiao_on);
            textTmpCenter.setText(airConditionBean.tmp + "°");
            textTmpTop.setText(airConditionBean.tmp + "°");

            // setState runs after setWind, so an active mode image (state 1 to 3) replaces the
            // wind image. With state 0 the wind image stays, and with wind 0 and state 0 the plain
            // "on" image remains.
            setWind();
            setState();
            seekBar.setEnabled(true);
            // The progress is the temperature minus 15, so 24 gives 9. The listener this triggers
            // writes back the same temperature and refreshes again. The nested setProgress passes
            // the unchanged value, which SeekBar does not report again.
            seekBar.setProgress(airConditionBean.tmp - 15);
        } else {
            btnOn.setSelected(false);
            btnOff.setSelected(true);
            imgAirConditionState.setImageResource(R.mipmap.kongtiao_off);
            textTmpCenter.setText("");
            textTmpTop.setText(R.string.power_off);

            btnWind.setSelected(false);
            textBtnWind.setVisibility(View.GONE);
            imgWind1.setSelected(false);
            imgWind2.setSelected(false);
            imgWind3.setSelected(false);

            btnCold.setSelected(false);
            btnSleep.setSelected(false);
            btnDehumidity.setSelected(false);

            // setProgress(1) can fire the listener, which would overwrite tmp with 16. Saving and
            // restoring tmp keeps, for example, 24 so that powering on again shows 24.
            int tempTmp = airConditionBean.tmp;
            seekBar.setProgress(1);
            seekBar.setEnabled(false);
            airConditionBean.tmp = tempTmp;
        }
    }

    /**
     * All wind indicators are cleared first, then bars 1 up to the wind level are lit. For
     * example, wind 2 lights bars 1 and 2, shows "2X" and sets the wind image; wind 0 leaves
     * everything cleared.
     */
    private void setWind() {
        btnWind.setSelected(false);
        imgWind1.setSelected(false);
        imgWind2.setSelected(false);
        imgWind3.setSelected(false);
        textBtnWind.setVisibility(View.GONE);
        switch (airConditionBean.wind) {
            case 0:
                btnWind.setSelected(false);
                break;
            case 1:
                imgWind1.setSelected(true);
                btnWind.setSelected(true);
                imgAirConditionState.setImageResource(R.mipmap.kongtiao_wind);
                textBtnWind.setVisibility(View.VISIBLE);
                textBtnWind.setText("1X");
                break;
            case 2:
                imgWind1.setSelected(true);
                imgWind2.setSelected(true);
                btnWind.setSelected(true);
                imgAirConditionState.setImageResource(R.mipmap.kongtiao_wind);
                textBtnWind.setVisibility(View.VISIBLE);
                textBtnWind.setText("2X");
                break;
            case 3:
                imgWind1.setSelected(true);
                imgWind2.setSelected(true);
                imgWind3.setSelected(true);
                btnWind.setSelected(true);
                imgAirConditionState.setImageResource(R.mipmap.kongtiao_wind);
                textBtnWind.setVisibility(View.VISIBLE);
                textBtnWind.setText("3X");
                break;
            default:
                break;
        }
    }

    /**
     * All mode buttons are cleared and at most one is selected again. State 0 selects none and
     * leaves the image unchanged.
     */
    private void setState() {
        btnCold.setSelected(false);
        btnSleep.setSelected(false);
        btnDehumidity.setSelected(false);
        switch (airConditionBean.state) {
            case 1:
                btnCold.setSelected(true);
                imgAirConditionState.setImageResource(R.mipmap.kongtiao_zhileng);
                break;
            case 2:
                btnSleep.setSelected(true);
                imgAirConditionState.setImageResource(R.mipmap.kongtiao_shuimian);
                break;
            case 3:
                btnDehumidity.setSelected(true);
                imgAirConditionState.setImageResource(R.mipmap.kongtiao_chushi);
                break;
            default:
                break;
        }
    }

    @Override
    public void sdkCallBack(int funId, int errorCode) {

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // The six listed ids skip the work with a toast when power is off. Otherwise they fall
        // through to the inner switch. Back, on and off go straight to the inner switch, so they
        // work in any power state.
        switch (v.getId()) {
            case R.id.btn_add:
            case R.id.btn_cold:
            case R.id.btn_sleep:
            case R.id.btn_dehumidity:
            case R.id.btn_wind:
            case R.id.btn_sub:
                if (airConditionBean.power == 0) {
                    ToastUtil.showShort(AirConditioningActivity.this, getString(R.string.air_condition_is_power_off));
                    break;
                }
            default:
                switch (v.getId()) {
                    case R.id.btn_add:
                        // The bean caps the temperature at 31 and floors it at 16, so pressing add
                        // at 31 stays at 31.
                        airConditionBean.addTmp();
                        refresh();
                        break;
                    case R.id.iv_action_bar_left:
                        finish();
                        break;
                    case R.id.btn_cold:
                        // Pressing the active mode again returns it to 0, and pressing another
                        // mode switches to it: state 2 followed by cold gives 1.
                        if (airConditionBean.state == 1) {
                            airConditionBean.state = 0;
                        } else {
                            airConditionBean.state = 1;
                        }
                        refresh();
                        break;
                    case R.id.btn_sleep:
                        if (airConditionBean.state == 2) {
                            airConditionBean.state = 0;
                        } else {
                            airConditionBean.state = 2;
                        }
                        refresh();
                        break;
                    case R.id.btn_dehumidity:
                        if (airConditionBean.state == 3) {
                            airConditionBean.state = 0;
                        } else {
                            airConditionBean.state = 3;
                        }
                        refresh();
                        break;
                    case R.id.btn_wind:
                        // The wind cycles 0, 1, 2, 3 and back to 0.
                        airConditionBean.changeWind();
                        refresh();
                        break;
                    case R.id.btn_sub:
                        airConditionBean.subTmp();
                        refresh();
                        break;
                    case R.id.btn_on:
                        // Power-on leaves the other fields untouched, so the previous mode, wind
                        // and temperature reappear.
                        airConditionBean.power = 1;
                        refresh();
                        break;
                    case R.id.btn_off:
                        airConditionBean.power = 0;
                        refresh();
                        break;
                    default:
                        break;
                }
                break;
        }
    }

    /**
     * Progress is clamped to 1..16 and stored as progress plus 15, keeping the temperature in the
     * bean's 16..31 range. Progress 0 is reset to 1, which gives 16 degrees.
     */
    SeekBar.OnSeekBarChangeListener onSeekBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (progress < 1) {
                seekBar.setProgress(1);
            }
            if (progress > 16) {
                seekBar.setProgress(16);
            }
            airConditionBean.tmp = seekBar.getProgress() + 15;
            refresh();
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            // Clamps the thumb into the valid range before the drag begins.
            if (seekBar.getProgress() < 1) {
                seekBar.setProgress(1);
            }
            if (seekBar.getProgress() > 16) {
                seekBar.setProgress(16);
            }
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Only stores the final temperature; onProgressChanged has already refreshed the
            // screen during the drag.
            airConditionBean.tmp = seekBar.getProgress() + 15;
        }
    };
}
