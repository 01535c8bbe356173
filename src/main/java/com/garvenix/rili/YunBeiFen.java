/*
 * Shows the signed-in user's records stored on Bmob in a pull-to-refresh list, and can copy all of
 * them into the local SQLite table through DbManager. Each query result becomes a map added to the
 * shared data list, which MyAdapter renders row by row. Pull and load-more sleep one second on a
 * worker thread, then post messages 2 and 3 to mHandler, which fetches records newer than the
 * first row or older than the last. Horizontal flings flip isDeleteShow to show per-row delete
 * buttons, whose taps post message 0. Voice rows share one MediaPlayer, and playState,
 * nowPlayPosition and nowPlayYinbo track which row owns it.
 */
package com.garvenix.rili;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garvenix.rili.bmob.BeiWang;
import com.garvenix.rili.db.DbManager;
import com.garvenix.rili.view.GGListView;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class YunBeiFen extends AppCompatActivity implements GestureDetector.OnGestureListener{
    GGListView yunbeifen_listview;
    /**
     * Backing list for MyAdapter, newest record first: the first query and load-more append in
     * descending shijian order, and refresh inserts at index 0. Each map holds the keys isWenBen,
     * isYuYin, isInCloud, neirong, luyinshichang, shijian, sqlite3id, objectId and tixingshijian.
     * getView calls toString on every one of them except sqlite3id, so those values must not be
     * null.
     */
    public List<Map<String,Object>> data=new ArrayList<Map<String,Object>>();
    /**
     * Scratch reference reused by every query callback. Each record still gets its own new HashMap
     * before it is added, so earlier entries are not overwritten.
     */
    Map<String,Object> map;
    MyAdapter adapter;
    /**
     * Reassigned on every getView call, so it points at whichever row was bound last. The click
     * handlers therefore copy the views they need into final locals instead of reading this field
     * later.
     */
    ViewHolder holder=null;
    /* 手势监听器 */
    private GestureDetector detector;
    /**
     * Read by getView to decide whether each row shows its delete button. onFling sets it and then
     * redraws the list.
     */
    Boolean isDeleteShow=false;
    TextView yunbeifen_wushuju;
    /**
     * Number of records inserted locally by the current downAll run. A value of zero after the
     * loop selects the nothing-to-download toast.
     */
    int xiazaiFlag;
    Menu mMenu;
    //session
    String SessionNicheng;
    /**
     * Both values come from the Session preferences. The nickname only gates entry to the screen,
     * while the user ID filters every Bmob query to this user's records.
     */
    String SessionUserID;

    /* 播放声音 */
    private MediaPlayer mediaPlayer;
    /**
     * Playback state shared by all voice rows. playState is true while a player started by a tap
     * has not finished or been stopped. nowPlayPosition is that row's index, or -1 when no row
     * owns the player. nowPlayYinbo is that row's wave image, kept so it can be reset to the still
     * picture when another row is tapped.
     */
    Boolean playState=false;
    int nowPlayPosition=-1;
    ImageView nowPlayYinbo=null;

    //要显示的日期
    String dateToShow;
    TextView whichView;
    String whichId;


    /**
     * Reads the session, initializes Bmob, wires the refresh callbacks and requests the first page
     * of up to 10 records, newest first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yun_bei_fen);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setSubtitle("所有云端数据");

        //session
        SharedPreferences sp=getSharedPreferences("Session",MODE_PRIVATE);
        // A missing key reads as an empty string, which the check below treats the same as null.
        SessionUserID=sp.getString("SessionUserID","");
        SessionNicheng=sp.getString("SessionNicheng","");
        // finish() only schedules the close, so the remaining setup below still runs once with the
        // empty values before the activity goes away.
        if(SessionNicheng==null||SessionNicheng.equals("")){
            Toast.makeText(this,"未登陆不能查看云备份记录！",Toast.LENGTH_SHORT).show();
            this.finish();
        }

        // Bmob must be initialized before any of the queries here or in mHandler are sent.
        Bmob.initialize(this, "YOUR_BMOB_APP_ID");
        // The activity is its own gesture listener. Only onFling acts, and events reach the
        // detector through dispatchTouchEvent.
        detector = new GestureDetector(this);
        // Created before any data arrives. It reads the data list live, so later additions only
        // need notifyDataSetChanged.
        adapter=new MyAdapter(this);
        //下拉刷新
        yunbeifen_listview=findViewById(R.id.yunbeifen_listview);
        // Each callback starts a short worker thread that waits one second and then posts a
        // message. This keeps the query setup and list changes on the main thread inside mHandler:
        // 2 means fetch newer records, 3 means fetch older ones.
        yunbeifen_listview.setInterface(new GGListView.RefreshListener() {
            @Override
            public void onRefresh() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            Message msg = new Message();
                            msg.what = 2;
                            mHandler.sendMessage(msg);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

            @Override
            public void onLoadMore() {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Thread.sleep(1000);
                            Message msg = new Message();
                            msg.what = 3;
                            mHandler.sendMessage(msg);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });

        yunbeifen_wushuju=findViewById(R.id.yunbeifen_wushuju);

        // First page: this user's records sorted by shijian descending, at most 10. Further pages
        // come from the load-more path in mHandler.
        BmobQuery<BeiWang> beiWangBmobQuery=new BmobQuery<BeiWang>();
        beiWangBmobQuery.order("-shijian");
        beiWangBmobQuery.addWhereEqualTo("userId",SessionUserID);
        beiWangBmobQuery.setLimit(10);
        beiWangBmobQuery.findObjects(new FindListener<BeiWang>() {
            @Override
            public void done(List<BeiWang> list, BmobException e) {
                if(e==null){
                    // The empty-state text is shown only when the server returns no rows. On an
                    // error it keeps whatever visibility the layout gave it.
                    if(list.size()>0){
                        yunbeifen_wushuju.setVisibility(View.GONE);
                    }else{
                        yunbeifen_wushuju.setVisibility(View.VISIBLE);
                    }
                    for(int i=0;i<list.size();i++){
                        BeiWang bw=list.get(i);

                        map=new HashMap<String,Object>();
                        map.put("isWenBen",bw.getIsWenBen());
                        map.put("isYuYin",bw.getIsYuYin());
                        map.put("isInCloud",bw.getIsInCloud());
                        map.put("neirong",bw.getNeirong());
                        map.put("luyinshichang",bw.getLuyinshichang());
                        // The shijian date is stored as text. Cases 2 and 3 of mHandler parse it
                        // back with the pattern yyyy-MM-dd HH:mm:ss to build the next query bound.
                        map.put("shijian",bw.getShijian().getDate());
                        map.put("sqlite3id",bw.getSqlite3id());
                        map.put("objectId",bw.getObjectId());
                        map.put("tixingshijian",bw.getTixingshijian());

                        data.add(map);

                        // The adapter is attached once the last map is in place. With zero results
                        // this line never runs, and the list gets no adapter here.
                        if(i==list.size()-1){
                            yunbeifen_listview.setAdapter(adapter);
                        }
                    }
                }else{
                    // A failure only shows a toast with the Bmob message and error code; data
                    // stays as it was.
                    Toast.makeText(YunBeiFen.this,"联网失败，错误代码："+e.getMessage()+","+e.getErrorCode(),Toast.LENGTH_SHORT).show();
                }
            }
        });

        dateToShow=null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.yunbeifen_menu, menu);
        mMenu=menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();
        // Home closes the activity, the download action runs downAll, and the third action opens
        // the BenDiBeiWang screen. Every case then returns the superclass result.
        switch(id){
            case android.R.id.home:
                finish();
                break;
            case R.id.yunbeifen_action_xiazai:
                downAll();
                break;
            case R.id.yunbeifen_action_bendi:
                Intent i=new Intent(YunBeiFen.this,BenDiBeiWang.class);
                startActivity(i);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /* 转义SQL字符串中的单引号 */
    private static String escapeSql(String value){
        // Doubles each single quote so the value stays inside a quoted SQL literal; for example,
        // it's becomes it''s. Null is returned as null, which the callers' string concatenation
        // turns into the text null inside the quotes.
        return value==null?null:value.replace("'","''");
    }

    /**
     * Fetches all of this user's cloud records in one request and inserts each one that has no
     * matching local row into the local BeiWang table, then reports whether anything was added.
     * The work runs in the Bmob callback and opens and closes DbManager around every single
     * statement.
     */
    private void downAll(){
        // Reset on each call so the toasts below reflect only this download.
        xiazaiFlag=0;
        BmobQuery<BeiWang> beiWangBmobQuery=new BmobQuery<BeiWang>();
        beiWangBmobQuery.order("-shijian");
        beiWangBmobQuery.addWhereEqualTo("userId",SessionUserID);
        // With this limit, up to 100000 records come back in one page; no further pages are
        // requested here.
        beiWangBmobQuery.setLimit(100000);
        beiWangBmobQuery.findObjects(new FindListener<BeiWang>() {
            @Override
            public void done(List<BeiWang> list, BmobException e) {
                if(e==null){
                    if(list.size()>0){
                        yunbeifen_wushuju.setVisibility(View.GONE);
                    }else{
                        yunbeifen_wushuju.setVisibility(View.VISIBLE);
                    }
                    for(int i=0;i<list.size();i++){
                        final BeiWang bw=list.get(i);

                        final String isWenBenCloud=bw.getIsWenBen();
                        final String isYuYinCloud=bw.getIsYuYin();
                        final String isInCloudCloud=bw.getIsInCloud();
                        final String neirongCloud=bw.getNeirong();
                        final float luyinshichangCloud=bw.getLuyinshichang();
                        final String shijianCloud=bw.getShijian().getDate();
                        final String sqlite3idCloud=bw.getSqlite3id();
                        final String objectIdCloud=bw.getObjectId();
                        final String tixingshijianCloud=bw.getTixingshijian();

                        // The duplicate check matches six columns: isWenBen, isYuYin, isInCloud,
                        // luyinshichang, shijian and tixingshijian. neirong, sqlite3id and
                        // objectId are not compared, so a cloud record equal to a local row on
                        // those six counts as already downloaded. The float is concatenated
                        // unquoted; for example, 12.5 gives luyinshichang = 12.5.
                        String sqlCheckAll="select id from BeiWang where isWenBen = '"+escapeSql(isWenBenCloud)+"' and isYuYin= '"+escapeSql(isYuYinCloud)+"' and  isInCloud = '"+escapeSql(isInCloudCloud)+"' and luyinshichang = "+luyinshichangCloud+" and shijian = '"+escapeSql(shijianCloud)+"' and tixingshijian = '"+escapeSql(tixingshijianCloud)+"'";
                        ArrayList<String> chaxunziduan=new ArrayList<String>();
                        chaxunziduan.add("id");
                        DbManager.getInstance(YunBeiFen.this).open();
                        // Only the size of the result is used: any returned row means the record
                        // already exists locally.
                        ArrayList<ArrayList<String>> checkAllResult=DbManager.getInstance(YunBeiFen.this).chaxun(sqlCheckAll,chaxunziduan);
                        DbManager.getInstance(YunBeiFen.this).close();
                        if(checkAllResult.size()>0){
                            //已下载
                        }else{
                            //未下载
                            String sql="insert into BeiWang(isWenBen,isYuYin,isInCloud,neirong,luyinshichang,shijian,tixingshijian) values('"+escapeSql(isWenBenCloud)+"','"+escapeSql(isYuYinCloud)+"','"+escapeSql(isInCloudCloud)+"','"+escapeSql(neirongCloud)+"',"+luyinshichangCloud+",'"+escapeSql(shijianCloud)+"','"+escapeSql(tixingshijianCloud)+"')";
                            DbManager.getInstance(YunBeiFen.this).open();
                            DbManager.getInstance(YunBeiFen.this).zhixing(sql);
                            DbManager.getInstance(YunBeiFen.this).close();
                            xiazaiFlag++;
                        }

                        // On the last record the adapter is attached again and, when something
                        // was inserted, the success toast is shown.
                        if(i==list.size()-1){
                            yunbeifen_listview.setAdapter(adapter);
                            if(xiazaiFlag>0){
                                Toast.makeText(YunBeiFen.this,"所有内容下载成功！",Toast.LENGTH_SHORT).show();
                            }
                        }
                    }

                    // Checked after the loop, so it also fires when the cloud list is empty.
                    // Example: 5 records all found locally leave xiazaiFlag at 0 and show this
                    // toast. If 2 had been inserted, the success toast would have appeared at the
                    // last record instead.
                    if(xiazaiFlag==0){
                        Toast.makeText(YunBeiFen.this,"所有内容已下载过，无需再次下载！",Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(YunBeiFen.this,"联网失败，错误代码："+e.getMessage()+","+e.getErrorCode(),Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Renders the data list as rows and holds no copy of it, so any change to data followed by
     * notifyDataSetChanged shows up on screen.
     */
    public class MyAdapter extends BaseAdapter{
        private LayoutInflater mInflater=null;
        private MyAdapter(Context context){
            mInflater=LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return data.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself, boxed, rather than the map; row contents are looked up
            // in data by index.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds one row. It reuses the holder stored on a recycled view, then sets the delete
         * button, the text or voice block, the sync label and the reminder time from the map at
         * this position. Each branch must set or hide every view it owns, because a recycled view
         * keeps whatever the previous row left on it.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if(convertView==null){
                holder=new ViewHolder();
                // With a null parent, the layout_ attributes of the row's root element are not
                // applied.
                convertView=mInflater.inflate(R.layout.yunbeifen_item,null);

                holder.yunbeifen_item_delte_ll=convertView.findViewById(R.id.yunbeifen_item_delte_ll);
                holder.yunbeifen_item_biaoshi_ll=convertView.findViewById(R.id.yunbeifen_item_biaoshi_ll);
                holder.yunbeifen_item_biaoshi=convertView.findViewById(R.id.yunbeifen_item_biaoshi);
                holder.yunbeifen_item_shijian=convertView.findViewById(R.id.yunbeifen_item_shijian);

                holder.yunbeifen_item_wenzi=convertView.findViewById(R.id.yunbeifen_item_wenzi);
                holder.yunbeifen_item_wenzi_neirong=convertView.findViewById(R.id.yunbeifen_item_wenzi_neirong);

                holder.yunbeifen_item_yuyin=convertView.findViewById(R.id.yunbeifen_item_yuyin);
                holder.yunbeifen_item_yuyin_yinbo=convertView.findViewById(R.id.yunbeifen_item_yuyin_yinbo);
                holder.yunbeifen_item_yuyin_miaoshu=convertView.findViewById(R.id.yunbeifen_item_yuyin_miaoshu);

                holder.yunbeifen_item_tongbu_ll=convertView.findViewById(R.id.yunbeifen_item_tongbu_ll);
                holder.yunbeifen_item_tongbu=convertView.findViewById(R.id.yunbeifen_item_tongbu);
                holder.yunbeifen_item_tixing_shijian=convertView.findViewById(R.id.yunbeifen_item_tixing_shijian);

                //tag
                convertView.setTag(holder);
            }else{
                holder=(ViewHolder) convertView.getTag();
            }

            String isWenBen=data.get(position).get("isWenBen").toString();
            String isYuYin=data.get(position).get("isYuYin").toString();
            String isInCloud=data.get(position).get("isInCloud").toString();
            final String neirong=data.get(position).get("neirong").toString();
            final String luyinshichang=data.get(position).get("luyinshichang").toString();
            final String shijian=data.get(position).get("shijian").toString();
            final String objectId=data.get(position).get("objectId").toString();
            String tixingshijian=data.get(position).get("tixingshijian").toString();

            /* 判断是否显示删除按钮 */
            if(isDeleteShow){
                holder.yunbeifen_item_delte_ll.setVisibility(View.VISIBLE);

                //删除按钮点击
                holder.yunbeifen_item_delte_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Message 0 carries the row index in arg1. mHandler removes that entry
                        // later on the main thread, because sendMessage only queues the message.
                        // The notifyDataSetChanged here therefore runs before the removal, and the
                        // handler calls it again afterwards.
                        Message msg=new Message();
                        msg.what=0;
                        msg.arg1=position;
                        mHandler.sendMessage(msg);
                        adapter.notifyDataSetChanged();
                    }
                });
            }else{
                holder.yunbeifen_item_delte_ll.setVisibility(View.GONE);
            }



            // The row type comes from the two flags: yes/no is a text row and no/yes is a voice
            // row. Any other combination matches neither branch, so the label, colour and visible
            // block stay as the recycled view had them.
            if(isWenBen.equals("yes")&&isYuYin.equals("no")){
                holder.yunbeifen_item_biaoshi_ll.setBackgroundColor(Color.parseColor("#FFDC35"));
                holder.yunbeifen_item_biaoshi.setText("文字");
                holder.yunbeifen_item_shijian.setText(shijian);

                holder.yunbeifen_item_wenzi.setVisibility(View.VISIBLE);
                holder.yunbeifen_item_wenzi_neirong.setText(neirong);


                holder.yunbeifen_item_yuyin.setVisibility(View.GONE);

            }else if(isWenBen.equals("no")&&isYuYin.equals("yes")){
                holder.yunbeifen_item_biaoshi_ll.setBackgroundColor(Color.parseColor("#46A3FF"));
                holder.yunbeifen_item_biaoshi.setText("语音");
                holder.yunbeifen_item_shijian.setText(shijian);

                holder.yunbeifen_item_wenzi.setVisibility(View.GONE);

                holder.yunbeifen_item_yuyin.setVisibility(View.VISIBLE);
                // The duration is printed with a 's suffix; for example, a stored 12.0 shows as
                // 12.0's. The same text is restored whenever playback ends or is stopped.
                holder.yunbeifen_item_yuyin_miaoshu.setText(luyinshichang+"'s");
                // Final copies of this row's views for use in the click and completion callbacks,
                // because the shared holder field will point elsewhere by the time those callbacks
                // run.
                final TextView tempMiaoshu=holder.yunbeifen_item_yuyin_miaoshu;
                final ImageView tempYinbo=holder.yunbeifen_item_yuyin_yinbo;

                //元素添加事件
                holder.yunbeifen_item_yuyin.setOnClickListener(new View.OnClickListener() {
                    // Tapping a voice row has three outcomes. If nothing is playing, this row
                    // starts. Tapping the playing row stops it. Tapping any other row stops the
                    // current one and starts this one.
                    @Override
                    public void onClick(View v) {
                        File yuyinFile=new File(neirong);
                        if(!yuyinFile.exists()&&(neirong.indexOf("http://")==-1||neirong.indexOf("bmob")==-1||neirong.indexOf(".amr")==-1)){
                            Message msg=new Message();
                            msg.what=1;
                            msg.obj="文件不存在或已被删除！";
                            mHandler.sendMessage(msg);
                        }else{
                            if(playState==false){

                                // A new player is created for each start. prepare() is
                                // synchronous, so the call waits on the main thread until the
                                // source is ready, whether it is a local file or a remote URL.
                                mediaPlayer=new MediaPlayer();
                                try {
                                    mediaPlayer.setDataSource(neirong);
                                    mediaPlayer.prepare();
                                    mediaPlayer.start();
                                    tempMiaoshu.setText("播放中");
                                    tempYinbo.setImageResource(R.drawable.yuyin_yinbo_dong);
                                    nowPlayPosition=position;
                                    nowPlayYinbo=tempYinbo;
                                    playState=true;

                                    // When playback ends naturally, the row's text and still image
                                    // are restored and the state fields cleared, guarded by
                                    // playState. This player then releases itself.
                                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            if(playState==true){
                                                tempMiaoshu.setText(luyinshichang+"'s");
                                                Glide.with(YunBeiFen.this).load(R.drawable.yuyin_yinbo_jing).asBitmap().into(tempYinbo);
                                                playState=false;
                                                nowPlayPosition=-1;
                                                nowPlayYinbo=null;
                                            }
                                            //播放完毕，释放播放器
                                            mp.release();
                                        }
                                    });
                                } catch (IllegalArgumentException e) {
                                    e.printStackTrace();
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    // Only an IOException releases the player and tells the user;
                                    // the other two exceptions are just logged. The state fields
                                    // are assigned after start(), so a throw in any of the three
                                    // cases leaves them unchanged.
                                    e.printStackTrace();
                                    mediaPlayer.release();
                                    Toast.makeText(YunBeiFen.this,"语音无法播放！",Toast.LENGTH_SHORT).show();
                                }
                            }else{
                                //判断当前播放的是不是点击的元素
                                if(nowPlayPosition==position){
                                    //点击的是正在播放的元素
                                    //判断播放器状态
                                    if(mediaPlayer.isPlaying()){
                                        //播放中
                                        mediaPlayer.stop();
                                        // Tapped row is the playing row: isPlaying() only decides
                                        // whether stop() is needed, and both branches clear the
                                        // same three fields. The player is then released, and the
                                        // row gets back its duration text and still image.
                                        playState=false;
                                        nowPlayPosition=-1;
                                        nowPlayYinbo=null;
                                    }else{
                                        //非播放中
                                        playState=false;
                                        nowPlayPosition=-1;
                                        nowPlayYinbo=null;
                                    }
                                    tempMiaoshu.setText(luyinshichang+"'s");
                                    //释放播放器，音波变为静止
                                    mediaPlayer.release();
                                    Glide.with(YunBeiFen.this).load(R.drawable.yuyin_yinbo_jing).asBitmap().into(tempYinbo);
                                }else{
                                    //点击的不是正在播放的元素
                                    //判断播放器状态
                                    if(mediaPlayer.isPlaying()){
                                        //播放中
                                        mediaPlayer.stop();
                                        // Tapped row is a different row: the previous row's wave
                                        // image is reset through nowPlayYinbo before the fields
                                        // are cleared, because that reference is the only link
                                        // back to the old row.
                                        playState=false;
                                        Glide.with(YunBeiFen.this).load(R.drawable.yuyin_yinbo_jing).asBitmap().into(nowPlayYinbo);
                                        nowPlayPosition=-1;
                                        nowPlayYinbo=null;
                                    }else{
                                        //非播放中
                                        playState=false;
                                        Glide.with(YunBeiFen.this).load(R.drawable.yuyin_yinbo_jing).asBitmap().into(nowPlayYinbo);
                                        nowPlayPosition=-1;
                                        nowPlayYinbo=null;
                                    }

                                    // A fresh player is created for the tapped row. The previous
                                    // one is stopped and released.
                                    mediaPlayer.release();
                                    mediaPlayer=new MediaPlayer();
                                    try {
                                        mediaPlayer.setDataSource(neirong);
                                        mediaPlayer.prepare();
                                        mediaPlayer.start();
                                        tempMiaoshu.setText("播放中");
                                        // Unlike the first-start branch, the animated wave is
                                        // loaded through Glide as a GIF, with its source cached on
                                        // disk.
                                        Glide.with(YunBeiFen.this).load(R.drawable.yuyin_yinbo_dong).asGif().diskCacheStrategy(DiskCacheStrategy.SOURCE).into(tempYinbo);
                                        nowPlayPosition=position;
                                        nowPlayYinbo=tempYinbo;
                                        playState=true;

                                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer mp) {
                                                if(playState==true){
                                                    tempMiaoshu.setText(luyinshichang+"'s");
                                                    Glide.with(YunBeiFen.this).load(R.drawable.yuyin_yinbo_jing).asBitmap().into(tempYinbo);
                                                    playState=false;
                                                    nowPlayPosition=-1;
                                                    nowPlayYinbo=null;
                                                }
                                                //播放完毕，释放播放器
                                                mp.release();
                                            }
                                        });
                                    } catch (IllegalArgumentException e) {
                                        e.printStackTrace();
                                    } catch (IllegalStateException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        mediaPlayer.release();
                                        Toast.makeText(YunBeiFen.this,"语音无法播放！",Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }

                    }
                });
            }

            // Synced records get a green label and no click action. Setting the listener to null
            // clears any listener a recycled row may carry from the other branch.
            if(isInCloud.equals("yes")){
                holder.yunbeifen_item_tongbu_ll.setBackgroundColor(Color.parseColor("#00EC00"));
                holder.yunbeifen_item_tongbu.setText("已同步");
                holder.yunbeifen_item_tongbu_ll.setOnClickListener(null);
            }else{
                holder.yunbeifen_item_tongbu_ll.setBackgroundColor(Color.parseColor("#C0C0C0"));
                holder.yunbeifen_item_tongbu.setText("未同步");
                //设置点击事件

                holder.yunbeifen_item_tongbu_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }

            //闹钟时间
            holder.yunbeifen_item_tixing_shijian.setText(tixingshijian);

            return convertView;
        }
    }

    /**
     * Caches the child views that are looked up once per inflated row. It is stored as the row
     * view's tag and fetched again when the view is recycled.
     */
    static class ViewHolder{
        public LinearLayout yunbeifen_item_delte_ll;
        public LinearLayout yunbeifen_item_biaoshi_ll;
        public TextView yunbeifen_item_biaoshi;
        public TextView yunbeifen_item_shijian;

        public LinearLayout yunbeifen_item_wenzi;
        public TextView yunbeifen_item_wenzi_neirong;

        public LinearLayout yunbeifen_item_yuyin;
        public ImageView yunbeifen_item_yuyin_yinbo;
        public TextView yunbeifen_item_yuyin_miaoshu;

        public LinearLayout yunbeifen_item_tongbu_ll;
        public TextView yunbeifen_item_tongbu;
        public TextView yunbeifen_item_tixing_shijian;
    }

    /**
     * Created together with the activity on the main thread, so every case here runs on the UI
     * thread: 0 removes a row, 1 shows msg.obj as a toast, 2 fetches newer records and 3 fetches
     * older ones. Network results arrive later in Bmob callbacks, after the case has already
     * returned.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch(msg.what){
                case 0:
                    // Removes only the in-memory entry at arg1; nothing here touches the cloud
                    // record or the local database.
                    final int deleteId=msg.arg1;
                    data.remove(deleteId);
                    adapter.notifyDataSetChanged();


                    // When the last row is gone, the first page is requested again with the same
                    // query as onCreate.
                    if(data.size()<=0){
                        BmobQuery<BeiWang> beiWangBmobQuery=new BmobQuery<BeiWang>();
                        beiWangBmobQuery.order("-shijian");
                        beiWangBmobQuery.addWhereEqualTo("userId",SessionUserID);
                        beiWangBmobQuery.setLimit(10);
                        beiWangBmobQuery.findObjects(new FindListener<BeiWang>() {
                            @Override
                            public void done(List<BeiWang> list, BmobException e) {
                                if(e==null){
                                    if(list.size()>0){
                                        yunbeifen_wushuju.setVisibility(View.GONE);
                                    }else{
                                        yunbeifen_wushuju.setVisibility(View.VISIBLE);
                                    }
                                    for(int i=0;i<list.size();i++){
                                        BeiWang bw=list.get(i);

                                        map=new HashMap<String,Object>();
                                        map.put("isWenBen",bw.getIsWenBen());
                                        map.put("isYuYin",bw.getIsYuYin());
                                        map.put("isInCloud",bw.getIsInCloud());
                                        map.put("neirong",bw.getNeirong());
                                        map.put("luyinshichang",bw.getLuyinshichang());
                                        map.put("shijian",bw.getShijian().getDate());
                                        map.put("sqlite3id",bw.getSqlite3id());
                                        map.put("objectId",bw.getObjectId());
                                        map.put("tixingshijian",bw.getTixingshijian());

                                        data.add(map);

                                        if(i==list.size()-1){
                                            yunbeifen_listview.setAdapter(adapter);
                                        }
                                    }
                                }else{
                                    Toast.makeText(YunBeiFen.this,"联网失败，错误代码："+e.getMessage()+","+e.getErrorCode(),Toast.LENGTH_SHORT).show();
                                }
                            }
                        });



                        // Runs right after the query is sent, while data is still empty, so the
                        // empty-state text shows until the callback hides it.
                        if(data.size()<=0){
                            yunbeifen_wushuju.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 1:
                    String toastNeirong=(String)msg.obj;
                    Toast.makeText(YunBeiFen.this,toastNeirong,Toast.LENGTH_SHORT).show();
                    break;
                case 2:
                    if(data.size()<=0){
                        yunbeifen_wushuju.setVisibility(View.VISIBLE);
                        break;
                    }else{
                        // Index 0 holds the newest shijian, which becomes the lower bound of the
                        // refresh query.
                        String newDate=data.get(0).get("shijian").toString();

                        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date date=null;
                        try {
                            date=sdf.parse(newDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        BmobQuery<BeiWang> beiWangBmobQuery=new BmobQuery<BeiWang>();
                        // Ascending order with a greater-than bound returns up to 10 records just
                        // newer than the top row. Example: the top row is 10:00 and the server has
                        // 10:05 and 10:10. They arrive as 10:05, then 10:10, and each add(0)
                        // leaves the list ordered 10:10, 10:05, 10:00.
                        beiWangBmobQuery.order("shijian");
                        beiWangBmobQuery.addWhereEqualTo("userId",SessionUserID);
                        beiWangBmobQuery.addWhereGreaterThan("shijian",new BmobDate(date));
                        beiWangBmobQuery.setLimit(10);
                        beiWangBmobQuery.findObjects(new FindListener<BeiWang>() {
                            @Override
                            public void done(List<BeiWang> list, BmobException e) {
                                if(e==null){
                                    if(list.size()<=0){
                                        Toast.makeText(YunBeiFen.this,"没有更新内容了！",Toast.LENGTH_SHORT).show();
                                    }
                                    for(int i=0;i<list.size();i++){
                                        BeiWang bw=list.get(i);

                                        map=new HashMap<String,Object>();
                                        map.put("isWenBen",bw.getIsWenBen());
                                        map.put("isYuYin",bw.getIsYuYin());
                                        map.put("isInCloud",bw.getIsInCloud());
                                        map.put("neirong",bw.getNeirong());
                                        map.put("luyinshichang",bw.getLuyinshichang());
                                        map.put("shijian",bw.getShijian().getDate());
                                        map.put("sqlite3id",bw.getSqlite3id());
                                        map.put("objectId",bw.getObjectId());
                                        map.put("tixingshijian",bw.getTixingshijian());

                                        data.add(0,map);

                                        if(i==list.size()-1){
                                            // The list redraws once, after the last insert, so an
                                            // empty result changes nothing on screen.
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                }else{
                                    Toast.makeText(YunBeiFen.this,"联网失败，错误代码："+e.getMessage()+","+e.getErrorCode(),Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        // Evaluated before the callback runs, so it reflects the list as it was
                        // when the pull started.
                        if(data.size()<=0){
                            yunbeifen_wushuju.setVisibility(View.VISIBLE);
                        }else{
                            yunbeifen_wushuju.setVisibility(View.GONE);
                        }

                    }
                    // The pull indicator is closed immediately rather than after the query
                    // returns. With an empty list, the earlier break means this call is not
                    // reached.
                    yunbeifen_listview.refreshComplete();
                    break;
                case 3:
                    if(data.size()<=0){
                        yunbeifen_wushuju.setVisibility(View.VISIBLE);
                        break;
                    }else{
                        // The last entry holds the oldest shijian, which bounds the load-more
                        // query from above.
                        String oldDate=data.get(data.size()-1).get("shijian").toString();

                        SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date date=null;
                        try {
                            date=sdf.parse(oldDate);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }

                        BmobQuery<BeiWang> beiWangBmobQuery=new BmobQuery<BeiWang>();
                        // Descending order with a less-than bound returns the next 10 older
                        // records. They are appended in that order, so the list stays newest
                        // first. Example: the last row is 09:00, and older rows 08:00 and 07:00
                        // arrive in that order and go after it.
                        beiWangBmobQuery.order("-shijian");
                        beiWangBmobQuery.addWhereEqualTo("userId",SessionUserID);
                        beiWangBmobQuery.setLimit(10);
                        beiWangBmobQuery.addWhereLessThan("shijian",new BmobDate(date));
                        beiWangBmobQuery.findObjects(new FindListener<BeiWang>() {
                            @Override
                            public void done(List<BeiWang> list, BmobException e) {
                                if(e==null){
                                    if(list.size()<=0){
                                        Toast.makeText(YunBeiFen.this,"没有更多内容了！",Toast.LENGTH_SHORT).show();
                                    }
                                    for(int i=0;i<list.size();i++){
                                        BeiWang bw=list.get(i);

                                        map=new HashMap<String,Object>();
                                        map.put("isWenBen",bw.getIsWenBen());
                                        map.put("isYuYin",bw.getIsYuYin());
                                        map.put("isInCloud",bw.getIsInCloud());
                                        map.put("neirong",bw.getNeirong());
                                        map.put("luyinshichang",bw.getLuyinshichang());
                                        map.put("shijian",bw.getShijian().getDate());
                                        map.put("sqlite3id",bw.getSqlite3id());
                                        map.put("objectId",bw.getObjectId());
                                        map.put("tixingshijian",bw.getTixingshijian());

                                        data.add(map);

                                        if(i==list.size()-1){
                                            adapter.notifyDataSetChanged();
                                        }
                                    }
                                }else{
                                    Toast.makeText(YunBeiFen.this,"联网失败，错误代码："+e.getMessage()+","+e.getErrorCode(),Toast.LENGTH_SHORT).show();
                                }
                            }
                        });

                        if(data.size()<=0){
                            yunbeifen_wushuju.setVisibility(View.VISIBLE);
                        }else{
                            yunbeifen_wushuju.setVisibility(View.GONE);
                        }

                    }
                    // As in case 2, the footer is closed immediately. With an empty list, the
                    // earlier break means this call is not reached.
                    yunbeifen_listview.loadMoreComplete();
                    break;


            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        //交给手势检测器处理
        return detector.onTouchEvent(event);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes to the detector before normal dispatch, so flings over the list are
        // seen even when the list consumes them. The method returns true whatever the child views
        // did.
        this.detector.onTouchEvent(ev);
        super.dispatchTouchEvent(ev);
        return true;
    }

    /**
     * Unused gesture callbacks; only onFling changes anything.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Horizontal swipes toggle the delete buttons: right-to-left by more than 120 pixels hides
        // them, and left-to-right by at least 120 shows them. Example: start x 400 and end x 200
        // gives 200 > 120, so the buttons hide. Start 100 and end 300 gives -200 <= -120, so they
        // show. A 50-pixel move returns false and changes nothing.
        boolean result=true;
        if(e1.getX()-e2.getX()>120){
            isDeleteShow=false;
            adapter.notifyDataSetChanged();
        }else if(e1.getX()-e2.getX()<=-120){
            isDeleteShow=true;
            adapter.notifyDataSetChanged();
        }else{
            result=false;
        }
        return result;
    }
}
