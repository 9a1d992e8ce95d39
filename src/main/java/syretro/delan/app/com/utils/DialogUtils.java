/*
 * Shows dialogs for an activity and reports results through a DialogCallBack. Positive results
 * carry the chosen value: trimmed text, a wheel index as a String, a list row or a sex code.
 * Cancel buttons, back and touches outside go through the shared Negative listener to
 * onNegativeButton(null). Every entry point returns without showing anything when the activity is
 * null or finishing. Plain prompts use AlertDialog, while the wheel, sex and photo sheets use
 * createBottomDialog, a title-less full-width dialog pinned to the bottom. A null callback makes
 * any choice simply close the dialog.
 */
package syretro.delan.app.com.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.InputType;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.delan.app.syretro.R;

import java.util.ArrayList;

import syretro.delan.app.com.widget.wheel.adapters.ArrayWheelAdapter;
import syretro.delan.app.com.widget.wheel.adapters.WheelView;

/**
 * 通用对话框：确认框、输入框、单列滚轮、列表选择和底部选择框
 */
public class DialogUtils {

    /**
     * 确认框. OK calls onPositiveButton(null); cancel, back and a touch outside call
     * onNegativeButton(null).
     */
    public static void confirmDialog(String msg, Activity activity, final DialogCallBack<Object> callBack) {
        // No dialog and no callback at all when the activity is null or already finishing.
        if (!canShow(activity)) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setTitle(R.string.dialog_utils_prompt)
                .setMessage(msg)
                .setPositiveButton(R.string.dialog_utils_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // OK passes null, so callers react to the call itself rather than to its
                        // argument.
                        if (callBack != null) {
                            callBack.onPositiveButton(null);
                        }
                    }
                })
                .setNegativeButton(R.string.dialog_utils_cancel, negative(callBack))
                .setOnCancelListener(negative(callBack))
                .show();
    }

    /**
     * 空白输入框，hint 为提示文字. OK hands the trimmed text to onPositiveButton.
     */
    public static void showInputDialog(Activity activity, String hint, DialogCallBack<String> callBack) {
        // Hint only: no title and no prefilled text.
        showEditDialog(activity, null, hint, null, callBack);
    }

    /**
     * 带标题、预填内容的输入框. OK hands the trimmed text to onPositiveButton.
     */
    public static void inputDialog(String title, String text, Activity activity, DialogCallBack<String> callBack) {
        // Title and prefilled text, no hint.
        showEditDialog(activity, title, null, text, callBack);
    }

    private static void showEditDialog(final Activity activity, String title, String hint, String text,
                                       final DialogCallBack<String> callBack) {
        if (!canShow(activity)) {
            return;
        }
        final EditText editText = new EditText(activity);
        // Single line, so Enter does not insert a newline; TYPE_CLASS_TEXT asks for the plain text
        // keyboard.
        editText.setSingleLine(true);
        editText.setInputType(InputType.TYPE_CLASS_TEXT);
        if (hint != null) {
            editText.setHint(hint);
        }
        if (text != null) {
            editText.setText(text);
            // Puts the cursor after the prefilled text so typing appends to it.
            editText.setSelection(editText.getText().length());
        }
        // 输入框左右留白
        FrameLayout container = new FrameLayout(activity);
        // 20 dp on the sides and half that on top; at density 3 that is 60 px and 30 px.
        int padding = DisplayUtil.Dip2Px(activity, 20);
        container.setPadding(padding, padding / 2, padding, 0);
        container.addView(editText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        if (title != null) {
            builder.setTitle(title);
        }
        builder.setView(container)
                .setPositiveButton(R.string.dialog_utils_confirm, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // "  abc " arrives as "abc"; an empty field gives "" rather than null.
                        String input = editText.getText().toString().trim();
                        if (callBack != null) {
                            callBack.onPositiveButton(input);
                        }
                    }
                })
                .setNegativeButton(R.string.dialog_utils_cancel, negative(callBack))
                .setOnCancelListener(negative(callBack))
                .show();
    }

    /**
     * 单列滚轮选择. Confirm hands the selected index to onPositiveButton as a decimal String, e.g.
     * "2"; cancel calls onNegativeButton(null). Nothing is shown for an empty array.
     */
    public static void showOneWheelDialog(Activity activity, String[] items, final DialogCallBack<String> callBack) {
        // An empty array would leave the wheel with no item for setCurrentItem(0) or for the
        // confirm button to report.
        if (!canShow(activity) || items == null || items.length == 0) {
            return;
        }
        final Dialog dialog = createBottomDialog(activity, R.layout.dialog_one_wheel);
        final WheelView wheelView = (WheelView) dialog.findViewById(R.id.one_wheel_view);
        wheelView.setViewAdapter(new ArrayWheelAdapter<String>(activity, items));
        // Not cyclic, so scrolling stops at the first and last items; the wheel starts on index 0.
        wheelView.setCyclic(false);
        wheelView.setCurrentItem(0);

        dialog.findViewById(R.id.one_wheel_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is dismissed before the callback runs, so a callback that opens
                // another dialog does not stack it over this one.
                dialog.dismiss();
                if (callBack != null) {
                    // Reports the index, not the item text; callers map it back with items[index].
                    callBack.onPositiveButton(String.valueOf(wheelView.getCurrentItem()));
                }
            }
        });
        dialog.findViewById(R.id.one_wheel_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callBack != null) {
                    callBack.onNegativeButton(null);
                }
            }
        });
        // Back and touches outside (enabled in createBottomDialog) count as cancel. dismiss() in
        // the buttons does not fire this listener, so each close reports once.
        dialog.setOnCancelListener(negative(callBack));
        dialog.show();
    }

    /**
     * 列表选择框. Tapping row i calls onPositiveButton(i); cancel calls onNegativeButton(null).
     */
    public static void showDialogDevice(Activity activity, ArrayList<String> list,
                                        final DialogCallBack<? super Integer> callBack) {
        // A null list shows nothing; an empty list shows only the cancel button. The callback type
        // accepts any callback typed for Integer or a supertype.
        if (!canShow(activity) || list == null) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setItems(list.toArray(new String[0]), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callBack != null) {
                            callBack.onPositiveButton(which);
                        }
                    }
                })
                .setNegativeButton(R.string.dialog_utils_cancel, negative(callBack))
                .setOnCancelListener(negative(callBack))
                .show();
    }

    /**
     * 底部性别选择：女 = 0，男 = 1. Cancel calls onNegativeButton(null).
     */
    public static void showBottomDialogSex(Activity activity, final DialogCallBack<Integer> callBack) {
        if (!canShow(activity)) {
            return;
        }
        final Dialog dialog = createBottomDialog(activity, R.layout.dialog_bottom_sex);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (callBack == null) {
                    return;
                }
                // One listener serves all three buttons by view id; any id other than the two sex
                // buttons, including cancel, reports a negative result.
                int id = v.getId();
                if (id == R.id.sex_woman_btn) {
                    callBack.onPositiveButton(0);
                } else if (id == R.id.sex_man_btn) {
                    callBack.onPositiveButton(1);
                } else {
                    callBack.onNegativeButton(null);
                }
            }
        };
        dialog.findViewById(R.id.sex_woman_btn).setOnClickListener(listener);
        dialog.findViewById(R.id.sex_man_btn).setOnClickListener(listener);
        dialog.findViewById(R.id.bottom_dialog_cancel).setOnClickListener(listener);
        // Back and touches outside report cancel too; dismiss() from the buttons does not trigger
        // it.
        dialog.setOnCancelListener(negative(callBack));
        dialog.show();
    }

    /**
     * 底部选择头像来源. selectPhotoBtn and playCameraBtn close the sheet and are handed to the
     * activity's onClick when the activity is a View.OnClickListener.
     */
    public static void showBottomDialogPhoto(final Activity activity) {
        if (!canShow(activity)) {
            return;
        }
        final Dialog dialog = createBottomDialog(activity, R.layout.dialog_bottom_photo);
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Cancel only closes the sheet. The two source buttons are forwarded with the
                // clicked view so the activity can tell them apart by id; an activity that is not
                // an OnClickListener gets nothing. There is no cancel listener, so back or a touch
                // outside just closes the sheet.
                if (v.getId() != R.id.bottom_dialog_cancel && activity instanceof View.OnClickListener) {
                    ((View.OnClickListener) activity).onClick(v);
                }
            }
        };
        dialog.findViewById(R.id.selectPhotoBtn).setOnClickListener(listener);
        dialog.findViewById(R.id.playCameraBtn).setOnClickListener(listener);
        dialog.findViewById(R.id.bottom_dialog_cancel).setOnClickListener(listener);
        dialog.show();
    }

    // 贴在屏幕底部、占满宽度的对话框
    private static Dialog createBottomDialog(Activity activity, int layoutId) {
        Dialog dialog = new Dialog(activity);
        // Window features must be requested before setContentView, otherwise Android throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(layoutId);
        dialog.setCanceledOnTouchOutside(true);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background leaves only the layout's own background visible
            // instead of the default dialog frame.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.BOTTOM);
            // Full width, content height and bottom gravity together give the bottom-sheet shape.
            WindowManager.LayoutParams params = window.getAttributes();
            params.width = WindowManager.LayoutParams.MATCH_PARENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }
        return dialog;
    }

    // 返回键或点外面关闭时按取消处理
    /** cancel, back and a touch outside all call onNegativeButton(null) */
    public static Negative negative(DialogCallBack<?> callBack) {
        // Each call makes a new listener; one object can be used both as a button listener and as
        // a cancel listener.
        return new Negative(callBack);
    }

    /**
     * Implements both listener types so a negative button and back or outside cancellation share a
     * single path to onNegativeButton(null).
     */
    public static class Negative implements DialogInterface.OnClickListener, DialogInterface.OnCancelListener {
        private final DialogCallBack<?> callBack;

        Negative(DialogCallBack<?> callBack) {
            this.callBack = callBack;
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // A button press is routed through onCancel, so both kinds of close behave the same.
            onCancel(dialog);
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            if (callBack != null) {
                callBack.onNegativeButton(null);
            }
        }
    }

    /**
     * A dialog shown for a finishing activity cannot attach to its window.
     */
    private static boolean canShow(Activity activity) {
        return activity != null && !activity.isFinishing();
    }

    /**
     * 对话框回调；只需重写用到的方法
     */
    public static class DialogCallBack<T> {
        /**
         * A class with empty bodies rather than an interface, so callers override only the method
         * they use. Every call in this class passes null to onNegativeButton.
         */
        public void onPositiveButton(T t) {
        }

        public void onNegativeButton(Object o) {
        }
    }
}
