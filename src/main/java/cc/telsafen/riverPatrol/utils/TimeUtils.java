/*
 * Converts between millisecond gaps, second counts and Chinese 时/分/秒 text. getTimeInterval gives a
 * relative label, changeSecond(int) and changeHourMinuteSecond both format seconds as hh时mm分ss秒,
 * and changeSecond(String) parses that text back to seconds.
 */
package cc.telsafen.riverPatrol.utils;

public class TimeUtils {
    /**
     * 获取两个时间间隔
     */
    public static String getTimeInterval(long start,long end){
        //毫秒的时间间隔
        long time;
        // The order of the arguments doesn't matter; the gap is their absolute difference.
        if (start < end){
            time = end - start;
        }else {
            time = start - end;
        }
        long day = time / (1000 * 60 * 60 * 24);
        long hour = time / (1000 * 60 * 60) - 24 * day;
        long min = time / (1000 * 60) - 24 * day * 60 - 60 * hour;

        final long second = time / 1000 -  24 * day * 60 * 60 - 60 * hour * 60 - 60 * min;
        // Only the largest nonzero unit is reported: 90,061,000 ms is 1 day 1 hour 1 minute 1
        // second and gives "1天前"; anything under a minute gives "刚刚".
        if (day > 0) {
            return day + "天前";
        } else if (hour > 0) {
            return hour + "小时前";
        } else if (min > 0) {
            return min + "分钟前";
        }
        return "刚刚";
    }
    public static String changeSecond(int miss){
        String str = null;
        String hh = null;
        String mm = null;
        String ss = null;
        // Each part is zero-padded to two digits but hours are not capped, so 3725 gives 01时02分05秒
        // and 360000 gives 100时00分00秒.
        if(miss/3600>9){
            hh = (miss/3600)+"";
        }else{
            hh = "0"+ (miss/3600);
        }
        if (miss%3600/60>9){

            mm = (miss%3600)/60+"";
        }else{
            mm = "0"+(miss%3600)/60;
        }
        if (miss%3600%60>9){
            ss = (miss%3600%60)+"";
        }else{
            ss = "0"+(miss%3600%60);
        }
        str = hh+"时"+mm+"分"+ss+"秒";
        return str;
    }
    public static long changeSecond(String time){
        int hourIndex = time.indexOf("时");// 第一个字段
        int minuteIndex = time.indexOf("分",hourIndex+1);// 第二个字段
        int secondIndex = time.indexOf("秒",minuteIndex+1);// 第三个字段
        // Each marker must be present and in order; a missing one makes substring throw, and
        // non-digit text makes parseInt throw. "01时02分05秒" gives 3725.
        int hours = Integer.parseInt(time.substring(0,hourIndex));
        int minutes = Integer.parseInt(time.substring(hourIndex+1,minuteIndex));
        int seconds = Integer.parseInt(time.substring(minuteIndex+1,secondIndex));
        int total = hours*60*60+minutes*60+seconds;
        return total;
    }
    public static String changeHourMinuteSecond(long longTime) {
        long h = 0, d = 0, s = 0;
        long temp = longTime % 3600;
        // The branches reduce to h = t / 3600, d = t % 3600 / 60 and s = t % 60, so 59 gives
        // 00时00分59秒 and 3725 matches changeSecond(int).
        if (longTime >= 3600) {
            h = longTime / 3600;
            if (temp != 0) {
                if (temp >= 60) {
                    d = temp / 60;
                    if (temp % 60 != 0) {
                        s = temp % 60;
                    }
                } else {
                    s = temp;
                }
            }
        } else {
            d = longTime / 60;
            if (longTime % 60 != 0) {
                s = longTime % 60;
            }

        }
        String sh = "";
        if (h < 10) {
            sh = "0" + String.valueOf(h);
        } else {
            sh = String.valueOf(h);
        }
        String sd = "";
        if (d < 10) {
            sd = "0" + String.valueOf(d);
        } else {
            sd = String.valueOf(d);
        }
        String ss = "";
        if (s < 10) {
            ss = "0" + String.valueOf(s);
        } else {
            ss = String.valueOf(s);
        }

        return sh + "时" + sd + "分" + ss + "秒";
    }

}
