/*
 * Keeps a push-stream connection open through ICometClient. The connection is opened on a worker
 * thread, using host and port from string resources and the three callbacks given to the
 * constructor. The constructor also starts a watchdog timer. It first fires after 1 ms and then
 * every 15 s. While status is 1, each tick increments cometCount, and once the count passes 3 the
 * tick tears the client down and reconnects. connectIComet and stop are synchronized on the
 * instance, so a timer-thread reconnect cannot interleave with a worker-thread stop.
 */
package quarador.phone.com.bjjt_henan.Utils;

import android.util.Log;

import com.quarador.bjjt.BaseApplication;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

import quarador.phone.com.bjjt_henan.R;
import quarador.phone.com.bjjt_henan.Utils.icomet.ChannelAllocator;
import quarador.phone.com.bjjt_henan.Utils.icomet.ICometCallback;
import quarador.phone.com.bjjt_henan.Utils.icomet.ICometClient;
import quarador.phone.com.bjjt_henan.Utils.icomet.ICometConf;
import quarador.phone.com.bjjt_henan.Utils.icomet.IConnCallback;

public class ICometManager {

    private ICometClient client;
    /**
     * Public and only ever incremented in this class. The fourth tick (count 4 > 3), about 45 s
     * after the first, reconnects, and so does every later tick unless something else resets it.
     */
    public AtomicInteger cometCount=new AtomicInteger(0);
    private volatile int status=0;//0关闭,1启动
    private Timer timer;
    private IConnCallback connCallback;
    private ICometCallback cometCallback;
    private ChannelAllocator channelAllocator;

    public ICometManager(IConnCallback conn,ICometCallback comet,ChannelAllocator channel){
        this.connCallback=conn;
        this.cometCallback=comet;
        this.channelAllocator=channel;
        startTimer();
    }

    public void startIMConnect(){
        new Thread(new Runnable() {
            @Override
            public void run() {
                connectIComet();
            }
        }).start();
    }
/*
* 建立长连接--通道
* */
    private synchronized void connectIComet(){
        try{
            // Stopping first releases any earlier client; it also sets status to 0, which the next
            // line restores.
            stop();
            status=1;
            client=ICometClient.getInstance();
            ICometConf conf = new ICometConf();
            conf.host = BaseApplication.getContext().getString(R.string.push_host);
            conf.port = BaseApplication.getContext().getString(R.string.push_port);
            conf.url = "stream";
            conf.iConnCallback=connCallback;
            conf.iCometCallback=cometCallback;
            conf.channelAllocator=channelAllocator;
            client.prepare(conf);
            client.connect();//建立连接
        }catch (Exception e){
            // On failure, stop leaves status at 0, so the timer stops counting until
            // startIMConnect is called again.
            stop();
            e.printStackTrace();
        }
    }

    private void startTimer(){
        timer=new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                if(status==1){
                    cometCount.incrementAndGet();
                    if(cometCount.get()>3){
                        connectIComet();
                    }

                }
            }
        },1,15000);

    }

    private void stopTimer(){
        if(timer!=null){
            timer.cancel();
            timer=null;
        }
    }
    /*
    * 刷新长连接--维持长连接存活
    * */
    public void comet(){

        if(client!=null){
            client.comet();
        }
    }

    private synchronized void stop(){
        try{
            status=0;
            if(client!=null){
                client.stopComet();
                client.stopConnect();
                Log.i("stop","---stop success---");
            }
            // Cleared even when no client existed, so comet() does nothing until the next connect.
            client=null;
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void stopIMConnect(){
        // Cancelled before stop runs, so no tick can reconnect during shutdown. A later
        // startIMConnect connects without the watchdog, since startTimer runs only from the
        // constructor.
        stopTimer();
        new Thread(new Runnable() {
            @Override
            public void run() {
                stop();
            }
        }).start();
    }
}
