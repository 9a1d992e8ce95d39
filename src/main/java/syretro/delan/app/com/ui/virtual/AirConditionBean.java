package syretro.delan.app.com.ui.virtual;

public class AirConditionBean {

    /**
     * power : 0
     * wind : 0
     * tmp : 24
     * state : 0
     */
    // 0:关, 1:开
    public int power = 0;
    // wind：  0 ，自动， 1 1级风， 2 2级风， 3 3级风
    public int wind = 0;
    // tmp: 温度
    public int tmp = 24;
    // state: 状态：0 默认， 1 制冷， 2， 睡眠， 3， 除湿
    public int state = 0;

    // 风速递增 循环切换
    public void changeWind() {
        // Cycles 0→1→2→3→0. For example, wind 3 goes back to 0 (automatic).
        wind++;
        if (wind > 3) {
            wind = 0;
        }
    }

    /**
     * Keeps tmp at 31 or below. Code that sets tmp directly must keep to the same 16..31 range
     * itself.
     */
    public void addTmp() {
        tmp++;
        if (tmp > 31) {
            tmp = 31;
        }
    }

    /**
     * Keeps tmp at 16 or above, the lower end of the range that the seek bar maps to.
     */
    public void subTmp() {
        tmp--;
        if (tmp < 16) {
            tmp = 16;
        }
    }
}
