/* Stand-in for the Bmob cloud SDK's date type (see cn.bmob.v3.Bmob). */
package cn.bmob.v3.datatype;

import java.text.SimpleDateFormat;
import java.util.Date;

public class BmobDate {
    private final Date date;

    public BmobDate(Date date) {
        this.date = date;
    }

    /** The date as "yyyy-MM-dd HH:mm:ss". */
    public String getDate() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }
}
