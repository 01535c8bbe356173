/*
 * Starts NaoZhongBaiService on any broadcast it receives, unless that service already shows up
 * among the running services. NaoZhongBaiService also registers an instance of this receiver for
 * the per-minute time tick, so the same check runs every minute while that registration lives.
 */
package com.garvenix.rili;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

public class BootCompleteReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        //在接收到广播后，若 NaoZhongBaiService 服务未运行则启动它
        Log.i("GangHwa", "接收到开机启动信息");

        if (!isServiceWork(context,"com.garvenix.rili.NaoZhongBaiService"))
        {
            Intent serviceIntent = new Intent(context, NaoZhongBaiService.class);
            serviceIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startService(serviceIntent);
        }
    }
    /**
     * Scans the running services, using Integer.MAX_VALUE as the result limit, and returns true if
     * any entry's class name equals serviceName exactly; the loop keeps going after a match.
     */
    public boolean isServiceWork(Context mContext, String serviceName) {
        boolean isWork = false;
        ActivityManager myAM = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> myList = myAM.getRunningServices(Integer.MAX_VALUE);
        for (int i = 0; i < myList.size(); i++) {
            String mName = myList.get(i).service.getClassName();
            if (mName.equals(serviceName)) {
                isWork = true;
            }
        }
        return isWork;
    }
}
