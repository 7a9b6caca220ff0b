package cn.jiguang.y;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import java.util.concurrent.LinkedBlockingQueue;

import app.common.log.util.LogHelper;

public class b_2 implements ServiceConnection {
    public final LinkedBlockingQueue<IBinder> a = new LinkedBlockingQueue<>(1);

    @Override
    public void onServiceConnected(ComponentName name, IBinder binder) {
        try {
            this.a.put(binder);
        } catch (Throwable e) {
            LogHelper.appendAndLog(e, LogHelper.newMessage("service is connect e: "), "AsusSericeConnection");
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
    }
}
