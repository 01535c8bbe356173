/*
 * Lists memos from the local BeiWang table newest first, ten per page, and lets the user delete
 * them, play voice memos, set reminder alarms and upload unsynced ones to Bmob. Query results
 * become string maps in the shared data list, which MyAdapter renders by position, so each change
 * to data is followed by notifyDataSetChanged. Refresh and load-more post from a worker thread to
 * mHandler, which queries and edits data on the main thread. Only a successful cloud save marks a
 * row isInCloud yes, in both the table and data. Setting a reminder stores whichId and whichView
 * before PickTime returns to onActivityResult.
 */
package com.garvenix.rili;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UploadFileListener;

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

/**
 * Acts as the OnGestureListener of its own detector, so horizontal flings anywhere on the screen
 * reach onFling and switch the delete areas of all rows together.
 */
public class BenDiBeiWang extends AppCompatActivity implements GestureDetector.OnGestureListener{

    /**
     * Custom list with pull-to-refresh and load-more; its RefreshListener is set in onCreate, and
     * mHandler reports back with refreshComplete or loadMoreComplete once the matching query has
     * run.
     */
    GGListView detail_listview;
    /**
     * Rows rendered by MyAdapter, newest shijian first. Each map holds eight String values under
     * isWenBen, isYuYin, isInCloud, neirong, luyinshichang, shijian, id and tixingshijian; getView
     * calls toString on every one, so each key must be present and non-null.
     */
    public List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
    /**
     * Scratch reference for the map being filled; every loading loop assigns a fresh HashMap
     * before the puts, so rows already in data never share a map.
     */
    Map<String, Object> map;
    MyAdapter adapter;
    /**
     * Holder of whichever row getView bound last; it is one activity field reassigned on each
     * call, which is why the listeners built in getView copy the views they need into final locals
     * instead of reading this field later.
     */
    ViewHolder holder = null;
    private GestureDetector detector;
    Menu mMenu;
    String dateToShow;
    //删除按钮是否显示
    Boolean isDeleteShow = false;
    //声音播放器
    private MediaPlayer mediaPlayer;
    //是否正在播放
    Boolean playState = false;
    //正在播放的ListView中的position
    int nowPlayPosition = -1;
    //记录正在播放的音波ImageView
    ImageView nowPlayYinbo = null;
    //记录提交同步了几条数据
    int tongbuFlag;
    //记录已返回结果的同步条数，与tongbuFlag相等时同步全部完成
    int tongbuWancheng;
    //加载弹窗
    PopupWindow loadingPop;
    //提醒中的时间TextView
    TextView whichView;
    /**
     * Database id of the row whose reminder button was tapped last; with whichView it tells
     * onActivityResult which record and which TextView to update when PickTime returns.
     */
    String whichId;
    //无数据显示
    TextView bendi_wushuju;

    /**
     * Sets up the action bar, gesture detector, adapter and refresh listener, then loads the ten
     * newest rows into data. If the query returns no rows the adapter is not attached here and
     * only the empty-state text is shown.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_all_bei_wang);

        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setSubtitle("所有本地数据");

        //获取无数据提示控件
        bendi_wushuju = (TextView) findViewById(R.id.bendi_wushuju);

        // The single-argument GestureDetector constructor takes this activity as its
        // OnGestureListener; touch events reach it through dispatchTouchEvent.
        detector = new GestureDetector(this);
        adapter = new MyAdapter(this);
        detail_listview= (GGListView) findViewById(R.id.detail_listview);

        //刷新监听器
        detail_listview.setInterface(new GGListView.RefreshListener() {
            // Both callbacks only schedule work: a background thread waits one second and posts a
            // message, and mHandler runs the query on the main thread. what 2 loads rows newer
            // than the first shown row, what 3 rows older than the last shown row.
            @Override
            public void onRefresh() {
                //加载最新的数据
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The one-second pause runs off the main thread so the UI is not
                            // blocked; if the sleep is interrupted no message is posted.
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
                //加载更多数据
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

        //查询数据库
        String sqlCheckAll = "select * from BeiWang order by shijian desc limit 10";
        // Column names in the order the code below expects them back; each result row is read by
        // index, so get(0) is isWenBen and get(7) is tixingshijian. Reordering a name means
        // changing the indices here and in the other copies of this list in the class.
        ArrayList<String> chaxunziduan = new ArrayList<>();
        chaxunziduan.add("isWenBen");
        chaxunziduan.add("isYuYin");
        chaxunziduan.add("isInCloud");
        chaxunziduan.add("neirong");
        chaxunziduan.add("luyinshichang");
        chaxunziduan.add("shijian");
        chaxunziduan.add("id");
        chaxunziduan.add("tixingshijian");
        // Every database access in this activity uses the same sequence: getInstance with this
        // activity, open, one query or statement, close. Open and close are called around each
        // statement rather than once for the activity.
        DbManager.getInstance(BenDiBeiWang.this);
        DbManager.open();
        DbManager.getInstance(BenDiBeiWang.this);
        ArrayList<ArrayList<String>> checkAllResult = DbManager.chaxun(sqlCheckAll,chaxunziduan);
        DbManager.getInstance(BenDiBeiWang.this);
        DbManager.close();
        // Copies each result row into a new map under the same keys as the column list; values
        // stay strings, including the yes/no flags and the duration.
        for(int i = 0 ; i < checkAllResult.size() ; i++ ) {
            ArrayList<String> oneResult = checkAllResult.get(i);
            map = new HashMap<String, Object>();
            map.put("isWenBen", oneResult.get(0));
            map.put("isYuYin", oneResult.get(1));
            map.put("isInCloud", oneResult.get(2));
            map.put("neirong", oneResult.get(3));
            map.put("luyinshichang", oneResult.get(4));
            map.put("shijian", oneResult.get(5));
            map.put("id", oneResult.get(6));
            map.put("tixingshijian", oneResult.get(7));
            data.add(map);
            // The adapter is attached once, when the final row has been added; for a single-row
            // result that is i == 0.
            if (i==checkAllResult.size()-1 ) {
                //所有数据添加完毕
                detail_listview.setAdapter(adapter);
            }
        }
        // The empty-state text follows data: it is shown only when no row was loaded.
        if(data.size()<=0){
            //显示无数据
            bendi_wushuju.setVisibility(View.VISIBLE);
        }else {
            //隐藏无数据
            bendi_wushuju.setVisibility(View.GONE);
        }

    }

    //创建菜单
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Keeps the inflated menu in mMenu; returning super's result leaves the decision to show
        // the menu to the platform.
        getMenuInflater().inflate(R.menu.bendi_menu, menu);
        mMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    //菜单点击效果
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home item finishes the activity, the sync item uploads every unsynced row, and the
        // cloud item opens YunBeiFen; each case ends by returning super's result.
        switch (item.getItemId()){
            case android.R.id.home://返回按钮
                finish();
                break;
            case R.id.bendi_action_tongbu://同步按钮点击
                // Uploading needs a logged-in user; otherwise DengLu is opened, a toast explains
                // why, and nothing is sent.
                if(isLogin()) {
                    // tongbuFlag counts rows handed to Bmob in this run and tongbuWancheng counts
                    // their answers; both restart at zero so tongbuFanhui compares only this run's
                    // numbers. Example: two unsynced rows give tongbuFlag 2, and the popup closes
                    // on the second answer.
                    tongbuFlag = 0;
                    tongbuWancheng = 0;
                    showTijiaozhong();
                    //查询所有没有同步过的数据
                    SharedPreferences sp = getSharedPreferences("Session",MODE_PRIVATE);
                    // The session user id is written into each uploaded record as userId, tying
                    // the cloud copy to the logged-in account.
                    String SessionUserID = sp.getString("SessionUserID", "");
                    // Unlike the page queries this one has no limit, so rows never loaded into the
                    // list are uploaded as well.
                    String sqlCheckAll = "select * from BeiWang  order by shijian desc";
                    ArrayList<String> chaxunziduan = new ArrayList<>();
                    chaxunziduan.add("isWenBen");
                    chaxunziduan.add("isYuYin");
                    chaxunziduan.add("isInCloud");
                    chaxunziduan.add("neirong");
                    chaxunziduan.add("luyinshichang");
                    chaxunziduan.add("shijian");
                    chaxunziduan.add("id");
                    chaxunziduan.add("tixingshijian");
                    DbManager.getInstance(BenDiBeiWang.this);
                    DbManager.open();
                    DbManager.getInstance(BenDiBeiWang.this);
                    ArrayList<ArrayList<String>> checkAllResult = DbManager.chaxun(sqlCheckAll,chaxunziduan);
                    DbManager.getInstance(BenDiBeiWang.this);
                    DbManager.close();
                    for(int j = 0 ; j < checkAllResult.size() ; j++ ) {
                        ArrayList<String> oneResult = checkAllResult.get(j);
                        String isWenBen = oneResult.get(0);//文本备忘
                        String isYuYin = oneResult.get(1);//语音备忘
                        String isInCloud = oneResult.get(2);//是否在云端
                        String neirong = oneResult.get(3);//文本内容\语音文件地址
                        String luyinshichang = oneResult.get(4);//录音时长
                        String shijian = oneResult.get(5);//添加时间
                        String id = oneResult.get(6);//sqlite3数据库中的id
                        String tixingshijian = oneResult.get(7);//提醒时间
                        // shijian is parsed with the yyyy-MM-dd HH:mm:ss pattern into a Date for
                        // BmobDate; on a parse error the stack trace is printed and date stays
                        // null.
                        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        Date date = null;
                        try {
                            date = sdf.parse(shijian);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Rows already marked yes are skipped and do not count toward tongbuFlag.
                        if (isInCloud.equals("yes")) {
                            //已同步过，操作下一条数据
                        } else {
                            //未同步过
                            tongbuFlag++;
                            // A text memo is sent in one step with its content unchanged in
                            // neirong; a voice memo, handled next, needs its file uploaded before
                            // the record can be saved.
                            if (isWenBen.equals("yes")) {
                                //文本备忘同步
                                final BeiWang bw = new BeiWang();
                                bw.setIsWenBen(isWenBen);
                                bw.setIsYuYin(isYuYin);
                                bw.setIsInCloud("yes");
                                bw.setNeirong(neirong);
                                bw.setShijian(new BmobDate(date));
                                bw.setTixingshijian(tixingshijian);
                                // luyinshichang is stored as text and sent as a float, so it must
                                // hold a number even for text memos; Float.parseFloat throws
                                // NumberFormatException on text that is not a number.
                                bw.setLuyinshichang(Float.parseFloat(luyinshichang));
                                // The local id travels with the cloud record as sqlite3id, linking
                                // it back to its row in this table.
                                bw.setSqlite3id(id);
                                bw.setUserId(SessionUserID);
                                // save is asynchronous. The local isInCloud flag, in the table
                                // and in the list, changes to 'yes' only in the success callback,
                                // so a row whose save fails stays 'no' and is picked up again by
                                // the next sync. The last answer closes the loading popup.
                                bw.save(new SaveListener<String>() {
                                    @Override
                                    public void done(String s, BmobException e) {
                                        if (e == null) {
                                            //将本地数据库中的isInCloud改为yes
                                            String sql = "update BeiWang set isInCloud = 'yes' where id = " + id;
                                            DbManager.getInstance(BenDiBeiWang.this);
                                            DbManager.open();
                                            DbManager.getInstance(BenDiBeiWang.this);
                                            DbManager.zhixing(sql);
                                            DbManager.getInstance(BenDiBeiWang.this);
                                            DbManager.close();
                                            // After the table update, the matching map in data is
                                            // marked too, so the row's button switches to the
                                            // synced look without reloading the list.
                                            biaojiYiTongbu(id);
                                        } else {
                                            Toast.makeText(BenDiBeiWang.this, "联网失败，错误代码：" + e.getMessage() + "," + e.getErrorCode(), Toast.LENGTH_SHORT).show();
                                        }
                                        // Called once per save answer, success or failure, so the
                                        // counter that closes the popup advances either way.
                                        tongbuFanhui();
                                    }
                                });
                            } else if (isYuYin.equals("yes")) {
                                //语音备忘同步
                                //添加语音文件
                                // For a voice memo, neirong holds a local file path. The file is
                                // uploaded first, and the cloud record is saved only after the
                                // upload succeeds, with neirong set to the uploaded file's URL.
                                // The local row keeps the path.
                                final BmobFile bmobFile = new BmobFile(new File(neirong));
                                // date is reassigned in each loop pass, so a final copy is taken
                                // for the anonymous upload listener; the row strings can be used
                                // there directly because they are declared afresh in each
                                // iteration.
                                final Date finalDate = date;
                                bmobFile.uploadblock(new UploadFileListener() {
                                    @Override
                                    public void done(BmobException e) {
                                        if (e == null) {
                                            //添加语音文件成功
                                            final BeiWang bw = new BeiWang();
                                            bw.setIsWenBen(isWenBen);
                                            bw.setIsYuYin(isYuYin);
                                            bw.setIsInCloud("yes");
                                            // getFileUrl is read only after uploadblock reports
                                            // success, when the BmobFile carries the uploaded
                                            // file's address.
                                            bw.setNeirong(bmobFile.getFileUrl());
                                            bw.setShijian(new BmobDate(finalDate));
                                            bw.setTixingshijian(tixingshijian);
                                            bw.setLuyinshichang(Float.parseFloat(luyinshichang));
                                            bw.setSqlite3id(id);
                                            bw.setUserId(SessionUserID);
                                            bw.save(new SaveListener<String>() {
                                                @Override
                                                public void done(String s, BmobException e) {
                                                    if (e == null) {
                                                        //将本地数据库中的isInCloud改为yes
                                                        String sql = "update BeiWang set isInCloud = 'yes' where id = " + id;
                                                        DbManager.getInstance(BenDiBeiWang.this);
                                                        DbManager.open();
                                                        DbManager.getInstance(BenDiBeiWang.this);
                                                        DbManager.zhixing(sql);
                                                        DbManager.getInstance(BenDiBeiWang.this);
                                                        DbManager.close();
                                                        biaojiYiTongbu(id);
                                                    } else {
                                                        Toast.makeText(BenDiBeiWang.this, "联网失败，错误代码：" + e.getMessage() + "," + e.getErrorCode(), Toast.LENGTH_SHORT).show();
                                                    }
                                                    tongbuFanhui();
                                                }
                                            });
                                        } else {
                                            Toast.makeText(BenDiBeiWang.this, "联网失败，错误代码：" + e.getMessage() + "," + e.getErrorCode(), Toast.LENGTH_SHORT).show();
                                            // A failed upload never reaches save, so it reports
                                            // its own answer here; without this call
                                            // tongbuWancheng would stop short of tongbuFlag and
                                            // the popup would stay open.
                                            tongbuFanhui();
                                        }
                                    }
                                    @Override
                                    public void onProgress(Integer value) {
                                        //返回的上传进度（百分比）
                                    }
                                });
                            }
                        }
                         // The list refresh below runs once, when the loop reaches its final row,
                         // and only if this run sent something; save answers that arrive
                         // afterwards update the reloaded maps through biaojiYiTongbu.
                         if (j==checkAllResult.size()-1 ) {
                             //所有数据添加完毕
                             if(tongbuFlag>0){
                                 //刷新数据显示表的数据
                                 if(data.size()>0){
                                     data.clear();
                                 }
                                 // When rows were sent, data is cleared and the first page of 10
                                 // is reloaded; a row's isInCloud turns yes in the list when its
                                 // save returns.
                                 String sqlCheckAll1 = "select * from BeiWang order by shijian desc limit 10";
                                 ArrayList<String> chaxunziduan1 = new ArrayList<>();
                                 chaxunziduan1.add("isWenBen");
                                 chaxunziduan1.add("isYuYin");
                                 chaxunziduan1.add("isInCloud");
                                 chaxunziduan1.add("neirong");
                                 chaxunziduan1.add("luyinshichang");
                                 chaxunziduan1.add("shijian");
                                 chaxunziduan1.add("id");
                                 chaxunziduan1.add("tixingshijian");
                                 DbManager.getInstance(this);
                                 DbManager.open();
                                 DbManager.getInstance(this);
                                 checkAllResult = DbManager.chaxun(sqlCheckAll1,chaxunziduan1);
                                 DbManager.getInstance(this);
                                 DbManager.close();
                                 for(int k = 0 ; k < checkAllResult.size() ; k++ ) {
                                     ArrayList<String> oneResult1 = checkAllResult.get(k);
                                     map = new HashMap<String, Object>();
                                     map.put("isWenBen", oneResult1.get(0));
                                     map.put("isYuYin", oneResult1.get(1));
                                     map.put("isInCloud", oneResult1.get(2));
                                     map.put("neirong", oneResult1.get(3));
                                     map.put("luyinshichang", oneResult1.get(4));
                                     map.put("shijian", oneResult1.get(5));
                                     map.put("id", oneResult1.get(6));
                                     map.put("tixingshijian", oneResult1.get(7));
                                     data.add(map);
                                     // As in onCreate, setAdapter is called on the last row;
                                     // attaching the adapter again makes the list redraw from the
                                     // rebuilt data.
                                     if (k==checkAllResult.size()-1 ) {
                                         //所有数据添加完毕
                                         detail_listview.setAdapter(adapter);
                                     }
                                 }
                                 if(data.size()<=0){
                                     //显示无数据
                                     bendi_wushuju.setVisibility(View.VISIBLE);
                                 }else {
                                     //隐藏无数据
                                     bendi_wushuju.setVisibility(View.GONE);
                                 }
                             }
                         }
                        }
                    // An empty table or a table with every row already synced leaves nothing in
                    // flight, so the popup opened above is closed at once with a toast. When rows
                    // were sent, it stays until tongbuFanhui sees tongbuWancheng reach tongbuFlag.
                    if(checkAllResult.size()<=0){
                        Toast.makeText(BenDiBeiWang.this, "没有可同步数据！", Toast.LENGTH_SHORT).show();
                        closeTijiaozhong();
                    }else if(tongbuFlag==0){
                        Toast.makeText(BenDiBeiWang.this, "所有数据都已同步过，没有可同步数据！", Toast.LENGTH_SHORT).show();
                        closeTijiaozhong();
                    }
                }else {
                    Intent i = new Intent(BenDiBeiWang.this,DengLu.class);
                    startActivity(i);
                    Toast.makeText(BenDiBeiWang.this, "登陆后才能上传数据！请登陆！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.bendi_action_wangku://云备忘按钮

                // Opens YunBeiFen without asking for a result; nothing in this activity reloads
                // the list when the user comes back.
                Intent i = new Intent(BenDiBeiWang.this,YunBeiFen.class);
                startActivity(i);
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    //判断登陆
    private boolean isLogin() {
        // Login is decided only by a non-empty SessionNicheng.
        SharedPreferences sp = getSharedPreferences("Session",MODE_PRIVATE);
        String SessionNicheng = sp.getString("SessionNicheng", "");
        if (SessionNicheng == null || SessionNicheng.equals("")) {
            //没有登陆
            return false;
        } else {
            //登陆了
            return true;
        }
    }

    // 加载提交时的gif弹窗
    private void showTijiaozhong() {
        // Builds a new full-screen PopupWindow on each call and stores it in loadingPop, so
        // closeTijiaozhong dismisses only the most recent one. The last constructor argument makes
        // the window focusable.
        View contentView = LayoutInflater.from(this).inflate(
                R.layout.loading, null);
        // 初始化提交时的加载窗口
        loadingPop = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        loadingPop.setContentView(contentView);
        // 设置gif图标
        ImageView giv = (ImageView) contentView.findViewById(R.id.loading_iv);
        // Glide's asGif plays the loading drawable as an animation instead of a still frame.
        Glide.with(this).load(R.drawable.loading).asGif()
                .into(giv);
        // 设置窗口加载动画
        loadingPop.setAnimationStyle(R.style.loadingpopwindow_anim_style);
        // 底部显示
        loadingPop.showAtLocation(detail_listview, Gravity.BOTTOM, 0, 0);
    }

    // 关闭提交时的gif弹窗
    //列表中该id的数据设置为已上传
    private void biaojiYiTongbu(String id) {
        // Rows are matched by the id string, not by position, so the right map is found even after
        // paging or a reload has moved it; an id not in data changes nothing, and the adapter is
        // notified either way.
        for (Map<String, Object> row : data) {
            if (id.equals(row.get("id"))) {
                row.put("isInCloud", "yes");
            }
        }
        adapter.notifyDataSetChanged();
    }

    //一条同步返回，最后一条返回时关闭加载框
    private void tongbuFanhui() {
        // The counter is raised before the comparison. With tongbuFlag 3, the first two answers
        // bring tongbuWancheng to 1 and 2 and do nothing; the third brings it to 3 and closes the
        // popup.
        if (++tongbuWancheng == tongbuFlag) {
            closeTijiaozhong();
        }
    }

    private void closeTijiaozhong() {
        // loadingPop is null until the first showTijiaozhong call, so closing before any show does
        // nothing.
        if (loadingPop != null) {
            loadingPop.dismiss();
        }
    }

    //触摸事件
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every touch goes to the detector first and is then dispatched normally, so flings are
        // seen even when a list row consumes the event; returning true replaces whatever the
        // normal dispatch returned.
        detector.onTouchEvent(ev);
        super.dispatchTouchEvent(ev);
        return true;
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return detector.onTouchEvent(event);
    }
    //触摸下去时
    @Override
    public boolean onDown(MotionEvent motionEvent) {
        // Returning false here does not stop onFling: GestureDetector keeps tracking the gesture
        // and reports the fling from its own state when the finger lifts.
        return false;
    }
    //触摸下去停留时
    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }
    //触摸松开时
    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }
    //触摸下去滑动时
    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent2, float v, float v1) {
        return false;
    }
    //长按时
    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }
    //触摸后滑动
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // e1 is where the gesture started and e2 where it ended. Moving left by more than 120
        // hides the delete areas, moving right by 120 or more shows them: 400 to 250 gives 150 and
        // hides, 100 to 300 gives -200 and shows, 100 to 180 gives -80 and is ignored.
        if(e1.getX()-e2.getX() > 120){
            //向左滑
            isDeleteShow = false;
            // getView reads isDeleteShow, so notifyDataSetChanged is what makes the new state
            // visible on every row.
            adapter.notifyDataSetChanged();
            return true;
        }
        else if(e1.getX()-e2.getX() <= -120){
            //向右滑
            isDeleteShow = true;
            adapter.notifyDataSetChanged();
            return true;
        }
        return false;
    }

    //获取返回结果
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        super.onActivityResult(requestCode, resultCode, dataIntent);
        // Only a RESULT_OK answer is handled; a cancelled PickTime leaves the row, the table and
        // any alarm as they were. Request code 0 is the one used by the reminder button in
        // getView.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case 0://备忘设置提醒
                {
                String tempShijian = "";//用于闹钟通过Intent传递时间来辨认闹钟
                String tempNeirong = "";//用于闹钟显示备忘内容
                //获取新时间并显示
                String pickTime = dataIntent.getStringExtra("pick_time");
                whichView.setText(pickTime);
                //修改本地数据库
                String sql = "update BeiWang set tixingshijian = '"+pickTime+"' where id = "+whichId;
                DbManager.getInstance(BenDiBeiWang.this);
                DbManager.open();
                DbManager.getInstance(BenDiBeiWang.this);
                DbManager.zhixing(sql);
                DbManager.getInstance(BenDiBeiWang.this);
                DbManager.close();
                //修改data中的数据
                for(int i = 0 ; i < data.size(); i++){
                    if(data.get(i).get("id").toString().equals(whichId)){
                        data.get(i).put("tixingshijian",pickTime);
                        adapter.notifyDataSetChanged();
                        tempShijian = (String) data.get(i).get("shijian");
                        tempNeirong = (String) data.get(i).get("neirong");
                    }
                }

                //设置闹钟
                SimpleDateFormat dateFormat= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                try {
                    Date tempDate = dateFormat.parse(pickTime);
                    // Formatting tempDate and parsing it again yields the same instant for a
                    // pickTime already in this pattern; text that does not parse throws
                    // ParseException and no alarm is set.
                    Date tixingDate = dateFormat.parse(dateFormat.format(tempDate));

                    Intent intent = new Intent(BenDiBeiWang.this,NaoZhongReceiver.class);
                    // PendingIntent equality compares action, data, type, class and categories but
                    // not extras, so using the memo's shijian for action, type and category gives
                    // each memo its own alarm slot, while choosing another time for the same memo
                    // reuses its slot.
                    intent.setAction(tempShijian);
                    intent.setType(tempShijian);		// 如果不设置，会导致打开意图重复利用PendingIntent
                    intent.setData(Uri.EMPTY);				// 如果不设置，会导致打开意图重复利用PendingIntent
                    intent.addCategory(tempShijian);		// 如果不设置，会导致打开意图重复利用PendingIntent
                    intent.setClass(BenDiBeiWang.this,NaoZhongReceiver.class);
                    // The formatted text is 19 characters long; substring(0, 10) keeps its
                    // yyyy-MM-dd part, which is passed as the date extra.
                    intent.putExtra("date",dateFormat.format(tempDate).substring(0,10));//传递时间用于闹钟判断提醒
                    intent.putExtra("neirong",tempNeirong);//传递备忘内容，用于通知显示内容

                    // If an equal PendingIntent already exists, FLAG_UPDATE_CURRENT keeps it but
                    // replaces its extras, so the receiver gets the new date.
                    PendingIntent pendingIntent=PendingIntent.getBroadcast(BenDiBeiWang.this,0,intent,PendingIntent.FLAG_UPDATE_CURRENT);

                    AlarmManager am=(AlarmManager) getSystemService(ALARM_SERVICE);

                    // RTC_WAKEUP uses wall-clock milliseconds and wakes the device; setting an
                    // alarm with an equal PendingIntent replaces the one already scheduled with
                    // it.
                    am.set(AlarmManager.RTC_WAKEUP,tixingDate.getTime(),pendingIntent);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                }
                    break;
            }

        }
    }

    //接受消息类
    Handler mHandler = new Handler(){
        // Created with the no-argument constructor while the activity is built on the main thread,
        // so it is bound to the main looper and every case runs on the UI thread, where data and
        // the views may be changed.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                // msg.arg1 carries a list position from the delete click, not a database id; the
                // row is already gone from the table when this case runs.
                case 0://刷新数据表数据
                    int deleteId = msg.arg1;
                    // deleteId is an int, so this is List.remove(int), which removes by index and
                    // shifts the later rows up by one.
                    data.remove(deleteId);
                    adapter.notifyDataSetChanged();
                    // When the last visible row is deleted the first page is queried again, so
                    // older rows that were never loaded take its place; the empty text appears
                    // only if that query finds nothing.
                    if(data.size()<=0){
                        //查询数据库
                        String sqlCheckAll = "select * from BeiWang order by shijian desc limit 10";
                        ArrayList<String> chaxunziduan = new ArrayList<>();
                        chaxunziduan.add("isWenBen");
                        chaxunziduan.add("isYuYin");
                        chaxunziduan.add("isInCloud");
                        chaxunziduan.add("neirong");
                        chaxunziduan.add("luyinshichang");
                        chaxunziduan.add("shijian");
                        chaxunziduan.add("id");
                        chaxunziduan.add("tixingshijian");
                        DbManager.getInstance(BenDiBeiWang.this);
                        DbManager.open();
                        DbManager.getInstance(BenDiBeiWang.this);
                        ArrayList<ArrayList<String>> checkAllResult = DbManager.chaxun(sqlCheckAll,chaxunziduan);
                        DbManager.getInstance(BenDiBeiWang.this);
                        DbManager.close();
                        for(int i = 0 ; i < checkAllResult.size() ; i++ ) {
                            ArrayList<String> oneResult = checkAllResult.get(i);
                            map = new HashMap<String, Object>();
                            map.put("isWenBen", oneResult.get(0));
                            map.put("isYuYin", oneResult.get(1));
                            map.put("isInCloud", oneResult.get(2));
                            map.put("neirong", oneResult.get(3));
                            map.put("luyinshichang", oneResult.get(4));
                            map.put("shijian", oneResult.get(5));
                            map.put("id", oneResult.get(6));
                            map.put("tixingshijian", oneResult.get(7));
                            data.add(map);
                            if (i==checkAllResult.size()-1 ) {
                                //所有数据添加完毕
                                detail_listview.setAdapter(adapter);
                            }
                        }
                        if(data.size()<=0){
                            //显示无数据
                            bendi_wushuju.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                case 1://Toast提醒
                    String toastNeirong = (String) msg.obj;
                    Toast.makeText(BenDiBeiWang.this, toastNeirong, Toast.LENGTH_SHORT).show();
                    break;
                // The top row holds the newest shown shijian. With no rows there is nothing to
                // compare against, so the empty text is shown and the query is skipped.
                case 2://刷新最新数据
                    if(data.size()<=0){
                        //显示无数据
                        bendi_wushuju.setVisibility(View.VISIBLE);
                        break;
                    }
                    String newDate = data.get(0).get("shijian").toString();
                    //查询数据库
                    String sqlCheckAll = "select * from BeiWang where shijian > '"+newDate+"' order by shijian desc limit 10";
                    ArrayList<String> chaxunziduan = new ArrayList<>();
                    chaxunziduan.add("isWenBen");
                    chaxunziduan.add("isYuYin");
                    chaxunziduan.add("isInCloud");
                    chaxunziduan.add("neirong");
                    chaxunziduan.add("luyinshichang");
                    chaxunziduan.add("shijian");
                    chaxunziduan.add("id");
                    chaxunziduan.add("tixingshijian");
                    DbManager.getInstance(BenDiBeiWang.this);
                    DbManager.open();
                    DbManager.getInstance(BenDiBeiWang.this);
                    ArrayList<ArrayList<String>> checkAllResult = DbManager.chaxun(sqlCheckAll,chaxunziduan);
                    DbManager.getInstance(BenDiBeiWang.this);
                    DbManager.close();
                    if(checkAllResult.size()<=0){
                        Toast.makeText(BenDiBeiWang.this, "没有更新的内容了！", Toast.LENGTH_SHORT).show();
                    }
                    for(int i = 0 ; i < checkAllResult.size() ; i++ ) {
                        ArrayList<String> oneResult = checkAllResult.get(i);
                        map = new HashMap<String, Object>();
                        map.put("isWenBen", oneResult.get(0));
                        map.put("isYuYin", oneResult.get(1));
                        map.put("isInCloud", oneResult.get(2));
                        map.put("neirong", oneResult.get(3));
                        map.put("luyinshichang", oneResult.get(4));
                        map.put("shijian", oneResult.get(5));
                        map.put("id", oneResult.get(6));
                        map.put("tixingshijian", oneResult.get(7));
                        // Results arrive newest first, so inserting at index i keeps data
                        // descending: three newer rows go to positions 0, 1 and 2 and push the old
                        // top row to position 3.
                        data.add(i, map);
                        if (i==checkAllResult.size()-1 ) {
                            //所有数据添加完毕
                            adapter.notifyDataSetChanged();
                        }
                    }
                    if(data.size()<=0){
                        //显示无数据
                        bendi_wushuju.setVisibility(View.VISIBLE);
                    }else {
                        //不显示无数据
                        bendi_wushuju.setVisibility(View.GONE);
                    }
                    //通知刷新完毕！
                    detail_listview.refreshComplete();
                    break;
                case 3://刷新最久数据
                    if(data.size()<=0){
                        //显示无数据
                        bendi_wushuju.setVisibility(View.VISIBLE);
                        break;
                    }
                    // The bottom row holds the oldest shown shijian; the next query asks for up to
                    // ten rows strictly older than it.
                    String oldDate = data.get(data.size()-1).get("shijian").toString();
                    //查询数据库
                    String sqlCheckAll1 = "select * from BeiWang where shijian < '"+oldDate+"' order by shijian desc limit 10";
                    ArrayList<String> chaxunziduan1 = new ArrayList<>();
                    chaxunziduan1.add("isWenBen");
                    chaxunziduan1.add("isYuYin");
                    chaxunziduan1.add("isInCloud");
                    chaxunziduan1.add("neirong");
                    chaxunziduan1.add("luyinshichang");
                    chaxunziduan1.add("shijian");
                    chaxunziduan1.add("id");
                    chaxunziduan1.add("tixingshijian");
                    DbManager.getInstance(BenDiBeiWang.this);
                    DbManager.open();
                    DbManager.getInstance(BenDiBeiWang.this);
                    ArrayList<ArrayList<String>> checkAllResult1 = DbManager.chaxun(sqlCheckAll1,chaxunziduan1);
                    DbManager.getInstance(BenDiBeiWang.this);
                    DbManager.close();
                    if(checkAllResult1.size()<=0){
                        Toast.makeText(BenDiBeiWang.this, "没有更多的内容了！", Toast.LENGTH_SHORT).show();
                    }
                    for(int i = 0 ; i < checkAllResult1.size() ; i++ ) {
                        ArrayList<String> oneResult1 = checkAllResult1.get(i);
                        map = new HashMap<String, Object>();
                        map.put("isWenBen", oneResult1.get(0));
                        map.put("isYuYin", oneResult1.get(1));
                        map.put("isInCloud", oneResult1.get(2));
                        map.put("neirong", oneResult1.get(3));
                        map.put("luyinshichang", oneResult1.get(4));
                        map.put("shijian", oneResult1.get(5));
                        map.put("id", oneResult1.get(6));
                        map.put("tixingshijian", oneResult1.get(7));
                        // Older rows are appended at the end, which keeps the descending order
                        // without any index.
                        data.add(map);
                        if (i==checkAllResult1.size()-1 ) {
                            //所有数据添加完毕
                            adapter.notifyDataSetChanged();
                        }
                    }
                    if(data.size()<=0){
                        //显示无数据
                        bendi_wushuju.setVisibility(View.VISIBLE);
                    }else {
                        //不显示无数据
                        bendi_wushuju.setVisibility(View.GONE);
                    }
                    //通知刷新完毕！
                    detail_listview.loadMoreComplete();
                    break;
            }
        }
    };

    //自定义适配器
    public class MyAdapter extends BaseAdapter {
        private LayoutInflater mInflater = null;
        private MyAdapter(Context context){
            //根据context上下文加载布局
            this.mInflater = LayoutInflater.from(context);
        }
        @Override
        public int getCount() {
            //返回需要展示的数据量
            return data.size();
        }
        /**
         * Returns the position itself, not the map; code that needs a row's values reads
         * data.get(position).
         */
        @Override
        public Object getItem(int position) {
            //返回需要展示的对象
            return position;
        }
        @Override
        public long getItemId(int position) {
            //返回对象的位置ID
            return position;
        }
        /**
         * Binds the row at position: delete area, memo type and content, sync button and reminder
         * time. Listeners are rebuilt on each bind and capture position and the row's strings, so
         * a recycled view acts on the row it was last bound to.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            //复用convertView，避免ListView每次滚动的时候都要重新加载布局
            if (convertView == null) {

                // A view is inflated and its children looked up only when the list has none to
                // recycle; the holder stored as the tag spares the lookups on later binds.
                holder=new ViewHolder();
                //根据onedaydetail_item布局来实例化View
                convertView = mInflater.inflate(R.layout.onedaydetail_item, null);

                //初始化holder中的View
                holder.onedaydetail_item_delte_ll = (LinearLayout) convertView.findViewById(R.id.onedaydetail_item_delte_ll);
                holder.onedaydetail_item_biaoshi_ll = (LinearLayout) convertView.findViewById(R.id.onedaydetail_item_biaoshi_ll);
                holder.onedaydetail_item_biaoshi = (TextView) convertView.findViewById(R.id.onedaydetail_item_biaoshi);
                holder.onedaydetail_item_shijian = (TextView) convertView.findViewById(R.id.onedaydetail_item_shijian);
                holder.onedaydetail_item_wenzi = (LinearLayout) convertView.findViewById(R.id.onedaydetail_item_wenzi);
                holder.onedaydetail_item_wenzi_neirong = (TextView) convertView.findViewById(R.id.onedaydetail_item_wenzi_neirong);
                holder.onedaydetail_item_yuyin = (LinearLayout) convertView.findViewById(R.id.onedaydetail_item_yuyin);
                holder.onedaydetail_item_yuyin_yinbo = (ImageView) convertView.findViewById(R.id.onedaydetail_item_yuyin_yinbo);
                holder.onedaydetail_item_yuyin_miaoshu = (TextView) convertView.findViewById(R.id.onedaydetail_item_yuyin_miaoshu);
                holder.onedaydetail_item_tongbu = (Button)convertView.findViewById(R.id.onedaydetail_item_tongbu);
                holder.onedaydetail_item_tixing_shijian = (TextView) convertView.findViewById(R.id.onedaydetail_item_tixing_shijian);
                holder.onedaydetail_item_tixing_btn = (ImageButton) convertView.findViewById(R.id.onedaydetail_item_tixing_btn);



                //将布局管理器中的内容传递给holder
                convertView.setTag(holder);
            }else {
                //如果convertView不为空，则直接从布局管理器中取出内容，这样提高运行速度
                holder = (ViewHolder)convertView.getTag();
            }

            // isDeleteShow comes from onFling and applies to every row at once; the delete area is
            // either shown with a listener for this position or hidden.
            if(isDeleteShow){
                holder.onedaydetail_item_delte_ll.setVisibility(View.VISIBLE);
                holder.onedaydetail_item_delte_ll.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //删除本条数据（将本地数据库中的数据删除）
                        String sql = "delete from BeiWang where id = "+data.get(position).get("id");
                        // The row is deleted from the table right on the click; removing it from
                        // data is left to mHandler case 0, which receives the position in arg1.
                        DbManager.getInstance(BenDiBeiWang.this);
                        DbManager.open();
                        DbManager.getInstance(BenDiBeiWang.this);
                        DbManager.zhixing(sql);
                        DbManager.getInstance(BenDiBeiWang.this);
                        DbManager.close();
                        Message msg = new Message();
                        msg.what = 0;
                        msg.arg1 = position;
                        mHandler.sendMessage(msg);
                        // The message is only queued, so this notify runs while data still holds
                        // the deleted row; the list changes when case 0 removes it.
                        adapter.notifyDataSetChanged();
                    }
                });
            }else {
                holder.onedaydetail_item_delte_ll.setVisibility(View.GONE);
            }

            // The row's values are copied into final locals so the click listeners below can use
            // them after getView returns.
            final String isWenBen = data.get(position).get("isWenBen").toString();
            final String isYuYin = data.get(position).get("isYuYin").toString();
            final String isInCloud = data.get(position).get("isInCloud").toString();
            final String neirong = data.get(position).get("neirong").toString();
            final String luyinshichang = data.get(position).get("luyinshichang").toString();
            final String shijian = data.get(position).get("shijian").toString();
            final String id = data.get(position).get("id").toString();
            final String tixingshijian = data.get(position).get("tixingshijian").toString();

            // Only the yes/no and no/yes pairs are drawn: a text row shows neirong as text, while
            // a voice row treats neirong as a file path and shows the recorded duration.
            if(isWenBen.equals("yes")&&isYuYin.equals("no")){
                holder.onedaydetail_item_biaoshi_ll.setBackgroundColor(Color.parseColor("#FFDC35"));
                holder.onedaydetail_item_biaoshi.setText("文字");
                holder.onedaydetail_item_shijian.setText(shijian);
                holder.onedaydetail_item_wenzi.setVisibility(View.VISIBLE);
                holder.onedaydetail_item_wenzi_neirong.setText(neirong);
                holder.onedaydetail_item_yuyin.setVisibility(View.GONE);
            }else if(isWenBen.equals("no")&&isYuYin.equals("yes")){
                holder.onedaydetail_item_biaoshi_ll.setBackgroundColor(Color.parseColor("#46A3FF"));
                holder.onedaydetail_item_biaoshi.setText("语音");
                holder.onedaydetail_item_shijian.setText(shijian);
                holder.onedaydetail_item_wenzi.setVisibility(View.GONE);
                holder.onedaydetail_item_yuyin.setVisibility(View.VISIBLE);
                holder.onedaydetail_item_yuyin_miaoshu.setText(luyinshichang+"\'s");
                // The holder field is overwritten by later binds, so this row's duration text and
                // wave icon are kept in finals for the playback listener and its completion
                // callback.
                final TextView tempMiaoshu = holder.onedaydetail_item_yuyin_miaoshu;
                final ImageView tempYinbo = holder.onedaydetail_item_yuyin_yinbo;
                holder.onedaydetail_item_yuyin.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 判断SD卡上文件是否存在
                        File yuyinFile = new File(neirong);
                        // neirong is a path on local storage; if the file is gone a toast is sent
                        // through mHandler case 1 instead of playing.
                        if (yuyinFile.exists()) {
                            // One player serves the whole list. With nothing playing, a new player
                            // starts; tapping the playing row stops it; tapping another row stops
                            // the old one, resets its wave icon through nowPlayYinbo, and starts
                            // this one.
                            if (!playState) {
                                mediaPlayer = new MediaPlayer();
                                try {
                                    mediaPlayer.setDataSource(neirong);
                                    mediaPlayer.prepare();
                                    mediaPlayer.start();
                                    tempMiaoshu.setText("播放中");
                                    tempYinbo.setImageResource(R.drawable.yuyin_yinbo_dong);
                                    nowPlayPosition = position;
                                    nowPlayYinbo = tempYinbo;
                                    playState = true;
                                    //监听是否播放完毕
                                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        @Override
                                        public void onCompletion(MediaPlayer mp) {
                                            // Completion clears the shared state only while
                                            // playState is still true, then releases the finished
                                            // player; since playState is then false, the next tap
                                            // takes the not-playing branch and builds a new
                                            // player.
                                            if(playState){
                                                tempMiaoshu.setText(luyinshichang+"\'s");
                                                //停止音波动画
                                                Glide.with(BenDiBeiWang.this).load(R.drawable.yuyin_yinbo_jing).asBitmap()
                                                        .into(tempYinbo);
                                                playState = false;
                                                nowPlayPosition = -1;
                                                nowPlayYinbo = null;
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
                                    // On an I/O error the new player is released and a toast
                                    // shown; playState was never set to true, so the next tap
                                    // tries again from scratch.
                                    mediaPlayer.release();
                                    Toast.makeText(BenDiBeiWang.this,"语音无法播放！",Toast.LENGTH_SHORT).show();
                                }
                            } else {
                                // Positions, not ids, identify the playing row; both the
                                // still-playing and the finished case clear the shared state, then
                                // the player is released and the still icon shown.
                                if(nowPlayPosition==position) {
                                    //当前播放的是点击的
                                    if(mediaPlayer.isPlaying()){
                                        mediaPlayer.stop();
                                        playState = false;
                                        nowPlayPosition = -1;
                                        nowPlayYinbo = null;
                                    }else {
                                        //mediaPlayer已播放完毕
                                        playState = false;
                                        nowPlayPosition = -1;
                                        nowPlayYinbo = null;
                                    }
                                    tempMiaoshu.setText(luyinshichang+"\'s");
                                    //释放播放器，音波变为静止
                                    mediaPlayer.release();
                                    Glide.with(BenDiBeiWang.this).load(R.drawable.yuyin_yinbo_jing).asBitmap().into(tempYinbo);
                                }else{
                                    //当前播放的不是点击的，点击的这条未播放
                                    if(mediaPlayer.isPlaying()){
                                        mediaPlayer.stop();
                                        playState = false;
                                        //清除动画效果
                                        Glide.with(BenDiBeiWang.this).load(R.drawable.yuyin_yinbo_jing).asBitmap()
                                                .into(nowPlayYinbo);
                                        nowPlayPosition = -1;
                                        nowPlayYinbo = null;

                                    }else {
                                        //mediaPlayer已播放完毕
                                        playState = false;
                                        //清除动画效果
                                        Glide.with(BenDiBeiWang.this).load(R.drawable.yuyin_yinbo_jing).asBitmap()
                                                .into(nowPlayYinbo);
                                        nowPlayPosition = -1;
                                        nowPlayYinbo = null;
                                    }
                                    //释放原先的播放器
                                    mediaPlayer.release();
                                    mediaPlayer = new MediaPlayer();
                                    try {
                                        mediaPlayer.setDataSource(neirong);
                                        mediaPlayer.prepare();
                                        mediaPlayer.start();
                                        tempMiaoshu.setText("播放中");

                                        //播放音波动态动画
                                        Glide.with(BenDiBeiWang.this).load(R.drawable.yuyin_yinbo_dong).asGif()
                                                .diskCacheStrategy(DiskCacheStrategy.SOURCE).into(tempYinbo);

                                        nowPlayPosition = position;
                                        nowPlayYinbo = tempYinbo;
                                        playState = true;
                                        //监听是否播放完毕
                                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                            @Override
                                            public void onCompletion(MediaPlayer mp) {
                                                if(playState){
                                                    tempMiaoshu.setText(luyinshichang+"\'s");
                                                    //停止音波动画
                                                    Glide.with(BenDiBeiWang.this).load(R.drawable.yuyin_yinbo_jing).asBitmap()
                                                            .into(tempYinbo);
                                                    playState = false;
                                                    nowPlayPosition = -1;
                                                    nowPlayYinbo = null;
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
                                        Toast.makeText(BenDiBeiWang.this,"语音无法播放！",Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }else {
                            // Goes through mHandler with what 1, carrying the toast text as
                            // msg.obj.
                            Message msg = new Message();
                            msg.what = 1;
                            msg.obj = "文件不存在或已被删除！";
                            mHandler.sendMessage(msg);
                        }
                    }
                });
            }

            // Synced rows get no click listener, which clears any listener a recycled view still
            // carries from an unsynced row.
            if(isInCloud.equals("yes")){
                holder.onedaydetail_item_tongbu.setBackgroundColor(Color.parseColor("#00EC00"));
                holder.onedaydetail_item_tongbu.setText("已同步");
                holder.onedaydetail_item_tongbu.setOnClickListener(null);
            }else{
                holder.onedaydetail_item_tongbu.setBackgroundColor(Color.parseColor("#C0C0C0"));
                holder.onedaydetail_item_tongbu.setText("未同步");
                // Uploads just this row the same way as the sync menu item but without the
                // counters: the popup is closed directly by whichever callback ends the attempt.
                holder.onedaydetail_item_tongbu.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        //先判断用户是否登陆
                        if(isLogin()){
                            //进行同步
                            showTijiaozhong();
                            SharedPreferences sp = getSharedPreferences("Session",MODE_PRIVATE);
                            String SessionUserID = sp.getString("SessionUserID", "");
                            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            Date date = null;
                            try {
                                date = sdf.parse(shijian);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            // As in bulk sync, a text memo is saved directly while a voice memo
                            // uploads its file first and saves the record only on success.
                            if(isWenBen.equals("yes")){
                                //文本备忘同步
                                final BeiWang bw = new BeiWang();
                                bw.setIsWenBen(isWenBen);
                                bw.setIsYuYin(isYuYin);
                                bw.setIsInCloud("yes");
                                bw.setNeirong(neirong);
                                bw.setShijian(new BmobDate(date));
                                bw.setTixingshijian(tixingshijian);
                                bw.setLuyinshichang(Float.parseFloat(luyinshichang));
                                bw.setSqlite3id(id);
                                bw.setUserId(SessionUserID);
                                bw.save(new SaveListener<String>() {
                                    @Override
                                    public void done(String s, BmobException e) {
                                        if(e==null){
                                            Toast.makeText(BenDiBeiWang.this, "同步成功", Toast.LENGTH_SHORT).show();
                                            // The in-memory row and the database are both marked
                                            // synced only after the cloud save succeeds. The
                                            // loading popup is closed on success and on failure.
                                            data.get(position).put("isInCloud","yes");
                                            adapter.notifyDataSetChanged();
                                            //将本地数据库中的isInCloud改为yes
                                            String sql = "update BeiWang set isInCloud = 'yes' where id = "+id;
                                            DbManager.getInstance(BenDiBeiWang.this);
                                            DbManager.open();
                                            DbManager.getInstance(BenDiBeiWang.this);
                                            DbManager.zhixing(sql);
                                            DbManager.getInstance(BenDiBeiWang.this);
                                            DbManager.close();

                                            closeTijiaozhong();
                                        }else{
                                            Toast.makeText(BenDiBeiWang.this, "联网失败，错误代码："+e.getMessage()+","+e.getErrorCode(), Toast.LENGTH_SHORT).show();
                                            closeTijiaozhong();
                                        }
                                    }
                                });
                            }else if(isYuYin.equals("yes")){
                                //语音备忘同步
                                //添加语音文件
                                // Same order as bulk sync: the local file at neirong is uploaded
                                // first, then the record is saved with the file URL.
                                final BmobFile bmobFile = new BmobFile(new File(neirong));
                                final Date finalDate = date;
                                bmobFile.uploadblock(new UploadFileListener() {
                                    @Override
                                    public void done(BmobException e) {
                                        if(e==null){
                                            //添加语音文件成功
                                            final BeiWang bw = new BeiWang();
                                            bw.setIsWenBen(isWenBen);
                                            bw.setIsYuYin(isYuYin);
                                            bw.setIsInCloud("yes");
                                            bw.setNeirong(bmobFile.getFileUrl());
                                            bw.setShijian(new BmobDate(finalDate));
                                            bw.setTixingshijian(tixingshijian);
                                            bw.setLuyinshichang(Float.parseFloat(luyinshichang));
                                            bw.setSqlite3id(id);
                                            bw.setUserId(SessionUserID);
                                            bw.save(new SaveListener<String>() {
                                                @Override
                                                public void done(String s, BmobException e) {
                                                    if(e==null){
                                                        Toast.makeText(BenDiBeiWang.this, "同步成功", Toast.LENGTH_SHORT).show();
                                                        data.get(position).put("isInCloud","yes");
                                                        adapter.notifyDataSetChanged();
                                                        //将本地数据库中的isInCloud改为yes
                                                        String sql = "update BeiWang set isInCloud = 'yes' where id = "+id;
                                                        DbManager.getInstance(BenDiBeiWang.this);
                                                        DbManager.open();
                                                        DbManager.getInstance(BenDiBeiWang.this);
                                                        DbManager.zhixing(sql);
                                                        DbManager.getInstance(BenDiBeiWang.this);
                                                        DbManager.close();

                                                        closeTijiaozhong();
                                                    }else{
                                                        Toast.makeText(BenDiBeiWang.this, "联网失败，错误代码："+e.getMessage()+","+e.getErrorCode(), Toast.LENGTH_SHORT).show();
                                                        closeTijiaozhong();
                                                    }
                                                }
                                            });
                                        }else{
                                            Toast.makeText(BenDiBeiWang.this, "联网失败，错误代码："+e.getMessage()+","+e.getErrorCode(), Toast.LENGTH_SHORT).show();
                                            closeTijiaozhong();
                                        }
                                    }
                                    @Override
                                    public void onProgress(Integer value) {
                                        //返回的上传进度（百分比）
                                    }
                                });

                            }
                        }else{
                            Intent i = new Intent(BenDiBeiWang.this,DengLu.class);
                            startActivity(i);
                            Toast.makeText(BenDiBeiWang.this, "登陆后才能上传数据！请登陆！", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }

            // Shows the stored reminder text exactly as saved by onActivityResult.
            holder.onedaydetail_item_tixing_shijian.setText(tixingshijian);
            final TextView tempTixingShijian = holder.onedaydetail_item_tixing_shijian;
            // The button records this row's id and time TextView in activity fields before opening
            // PickTime with request code 0; onActivityResult relies on those fields still naming
            // this row when the result arrives.
            holder.onedaydetail_item_tixing_btn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    //设置备忘提醒（打开时间选择界面）
                    whichId = id;
                    whichView = tempTixingShijian;
                    Intent i = new Intent(BenDiBeiWang.this,PickTime.class);
                    startActivityForResult(i,0);
                }
            });

            return convertView;
        }

    }

    /**
     * Static, so it keeps no reference to the activity; one instance belongs to each inflated row
     * view and is stored as that view's tag.
     */
    static class ViewHolder{
        //删除按钮显示区域
        public LinearLayout onedaydetail_item_delte_ll;
        //标识区域（包括“文字”标识，和时间）
        public LinearLayout onedaydetail_item_biaoshi_ll;
        //“文字”标识
        public TextView onedaydetail_item_biaoshi;
        //时间
        public TextView onedaydetail_item_shijian;
        //文字内容区域
        public LinearLayout onedaydetail_item_wenzi;
        //文字内容
        public TextView onedaydetail_item_wenzi_neirong;
        //语音区域
        public LinearLayout onedaydetail_item_yuyin;
        //语音内容描述
        public TextView onedaydetail_item_yuyin_miaoshu;
        //语音音波动画
        public ImageView onedaydetail_item_yuyin_yinbo;
        //同步按钮
        public Button onedaydetail_item_tongbu;
        //提醒时间
        public TextView onedaydetail_item_tixing_shijian;
        //提醒按钮
        public ImageButton onedaydetail_item_tixing_btn;
    }

}
