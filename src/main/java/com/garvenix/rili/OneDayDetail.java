/*
 * Shows the memo rows stored for one day in the local BeiWang table and pages them into a
 * pull-to-refresh list. From the list the user can play voice memos, delete rows, set reminder
 * alarms and push rows to the Bmob cloud. The shared list data feeds MyAdapter. onCreate fills it
 * first, and then handler messages 2 and 3 add to it; GGListView's refresh callbacks send those
 * messages from short background threads. Message 0 removes a deleted row and message 1 shows a
 * toast. A reminder tap stores whichId and whichView, and onActivityResult then uses them.
 */
package com.garvenix.rili;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.DatabaseUtils;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.datatype.BmobDate;
import cn.bmob.v3.datatype.BmobFile;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;
import cn.bmob.v3.listener.UploadFileListener;

import com.baidu.mobads.AdSettings;
import com.baidu.mobads.AdView;
import com.baidu.mobads.AdViewListener;
import com.baidu.mobads.AppActivity;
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

import org.json.JSONObject;

/**
 * Acts as its own GestureDetector listener. dispatchTouchEvent feeds every touch to the detector
 * before normal dispatch, and only onFling does any work: it flips the single isDeleteShow flag,
 * which shows or hides the delete area on all rows at once.
 */
public class OneDayDetail extends AppCompatActivity implements GestureDetector.OnGestureListener{
    //声明一个数组，用来存放从数据库查询到的数据
    public List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
    //声明布局中显示数据的控件
    GGListView detail_listview;
    //设置适配器对象adapter
    MyAdapter adapter;
    //声明查询到的数据要连接的map
    Map<String, Object> map;
    //声明接收传递过来的时间
    String dateToShow;
    //声明从xml布局找到的“没有数据”控件
    TextView onedaydetail_wushuju;
    //声明手势识别的监听对象
    private GestureDetector detector;
    //声明原生菜单对象
    Menu mMenu;
    //定义计数器，记录某天要同步的数据条数
    int tongbuFlag;
    //记录已返回结果的同步条数，与tongbuFlag相等时同步全部完成
    int tongbuWancheng;
    //声明百度广告控件
    AdView adView;
    //声明加载框对象
    PopupWindow loadingPop;
    //自定义ListView中item对象
    static class ViewHolder {
        //声明item中的各个控件
        public TextView onedaydetail_item_biaoshi;//是文字还是语音
        public LinearLayout onedaydetail_item_biaoshi_ll;//装着是文字还是语音的布局
        public TextView onedaydetail_item_shijian;//创建的时间
        public LinearLayout onedaydetail_item_wenzi;//文字整体布局
        public LinearLayout onedaydetail_item_yuyin;//语音整体布局
        public TextView onedaydetail_item_wenzi_neirong;//文字的内容
        public ImageView onedaydetail_item_yuyin_yinbo;//音波图标
        public TextView onedaydetail_item_yuyin_miaoshu;//语音描述
        public Button onedaydetail_item_tongbu;//同步按钮
        public LinearLayout onedaydetail_item_delte_ll;//删除时显示的布局
        public TextView onedaydetail_item_tixing_shijian;//提醒的时间
        public ImageButton onedaydetail_item_tixing_btn;//设置提醒时间的按钮
        /**
         * Holds this row's ad view. getView empties it on every bind and refills it only at even
         * positions, so a recycled view never carries an ad into an odd row.
         */
        public RelativeLayout onedaydetail_baidu_ad;
    }
    //item中的“删除”按钮是否显示
    Boolean isDeleteShow=false;
    //声明当前是否有语音正在播放！
    Boolean playState=false;
    /**
     * Position in data of the row whose voice is playing, or -1 when none is. The voice tap
     * compares it with the tapped position to choose between stopping that row and switching to
     * another.
     */
    int nowPlayPosition=-1;
    /**
     * Wave image of the playing row. It is kept so that starting a different row can set the old
     * row's image back to the still picture. It is null whenever nowPlayPosition is -1.
     */
    ImageView nowPlayYinbo=null;
    //设置语音文件播放器
    private MediaPlayer mediaPlayer;
    //声明视图缓存对象
    ViewHolder holder = null;
    //声明要改变提醒时间的备忘ID和控件
    String whichId;
    /**
     * whichId and whichView are set by a row's reminder button before PickTime opens, because
     * onActivityResult receives no row context. Both stay set until the next reminder tap
     * overwrites them.
     */
    TextView whichView;

    //定义消息处理器
    Handler mHandler=new Handler()
    {

        // The no-argument Handler binds to the looper of the thread that builds the activity,
        // which is the main thread here. Messages posted from the refresh threads are therefore
        // handled on the UI thread, where data and the views can be changed.
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Dispatches on msg.what: 0 removes the row at arg1, 1 toasts the String in obj, 2
            // puts newer rows of the day on top and 3 appends older ones.
            switch (msg.what)
            {
                // Sent by a row's delete area after its database row has been deleted; arg1 is the
                // position captured when that row was last bound.
                case 0:{//通知适配器数据发生了改变
                    //获取要删除的position
                    int deleteId=msg.arg1;
                    //删除data数组中指定元素
                    data.remove(deleteId);
                    //提醒数据改变
                    adapter.notifyDataSetChanged();
                    // When the removed row was the last one, the list is refilled with the newest
                    // 10 rows of the day, using the same query as onCreate. If that still finds
                    // nothing, the empty text is shown. A list that is not empty leaves the empty
                    // text as it was.
                    if(data.size()<=0){
                        // dateToShow is yyyy-MM-dd, so appending 00:00:00 and 23:59:59 brackets
                        // the whole day. The comparisons are done on text. shijian is parsed
                        // elsewhere in this class as yyyy-MM-dd HH:mm:ss, and that format sorts
                        // the same way as text and as time.
                        String sqlCheckAll="select * from BeiWang where shijian >= '"+dateToShow+" 00:00:00' and shijian <= '"+dateToShow+" 23:59:59' order by shijian desc limit 10";
                        // Column names handed to DbManager.chaxun. Each result row is read back by
                        // index in this same order, from 0 for isWenBen to 7 for tixingshijian, so
                        // adding or reordering a name here means changing every map.put that reads
                        // the result.
                        ArrayList<String> chaxunziduan=new ArrayList<>();
                        chaxunziduan.add("isWenBen");
                        chaxunziduan.add("isYuYin");
                        chaxunziduan.add("isInCloud");
                        chaxunziduan.add("neirong");
                        chaxunziduan.add("luyinshichang");
                        chaxunziduan.add("shijian");
                        chaxunziduan.add("id");
                        chaxunziduan.add("tixingshijian");
                        //执行查询操作
                        //获取数据库工具类的实例化对象
                        DbManager.getInstance(OneDayDetail.this);
                        //打开数据库
                        DbManager.open();
                        //获取数据库对象
                        DbManager.getInstance(OneDayDetail.this);
                        //查询数据
                        ArrayList<ArrayList<String>> checkAllResult = DbManager.chaxun(sqlCheckAll,chaxunziduan);
                        DbManager.getInstance(OneDayDetail.this);
                        //关闭数据库
                        DbManager.close();
                        // Each result row becomes one map keyed by column name, which is the shape
                        // getView reads. The adapter is attached on the last row only, so with
                        // zero rows nothing is attached here.
                        for(int i=0;i<checkAllResult.size();i++){
                            //从查询到的大数据中取出单条数据
                            ArrayList<String> oneResult=checkAllResult.get(i);
                            //构建map
                            map = new HashMap<String, Object>();
                            //添加item中第一个数据
                            map.put("isWenBen", oneResult.get(0));
                            //添加item中第2个数据
                            map.put("isYuYin",oneResult.get(1));
                            //添加item中第3个数据
                            map.put("isInCloud",oneResult.get(2));
                            //添加item中第4个数据
                            map.put("neirong",oneResult.get(3));
                            //添加item中第5个数据
                            map.put("luyinshichang",oneResult.get(4));
                            //添加item中第6个数据
                            map.put("shijian",oneResult.get(5));
                            //添加item中第7个数据
                            map.put("id",oneResult.get(6));
                            //添加item中第8个数据
                            map.put("tixingshijian",oneResult.get(7));
                            //将map添加到list里面
                            data.add(map);
                            if(i==checkAllResult.size()-1){//是最后一次循环，要为列表加载数据
                                //为列表项添加数据源
                                detail_listview.setAdapter(adapter);
                            }
                        }
                        if(data.size()<=0){
                            onedaydetail_wushuju.setVisibility(View.VISIBLE);
                        }
                    }
                    break;
                }
                // Shows obj as a short toast; getView sends this when a voice file does not exist.
                case 1:{
                    //取出要提示的内容
                    String toastNeirong=(String)msg.obj;
                    //显示消息框
                    Toast.makeText(OneDayDetail.this,toastNeirong,Toast.LENGTH_SHORT).show();
                    break;
                }
                // Pull-down handler, reached about one second after GGListView's onRefresh. With
                // no rows loaded there is no anchor time, so it only shows the empty text.
                case 2:{
                    //从头部刷新，添加新的数据
                    if(data.size()<=0){
                        //设置“没有数据”提示文字可见
                        onedaydetail_wushuju.setVisibility(View.VISIBLE);
                        break;
                    }
                    //存放取出备忘中第一条的时间
                    String newDate=data.get(0).get("shijian").toString();
                    // The anchor is the newest loaded time, and the condition is strictly greater,
                    // so the anchor row is not fetched again. New rows go on top of data, newest
                    // first.
                    String sqlCheckAll="select * from BeiWang where shijian > '"+newDate+"' and shijian >= '"+dateToShow+" 00:00:00' and shijian <= '"+dateToShow+" 23:59:59' order by shijian desc limit 10";
                    // Same column list and order as onCreate's; the puts in the loop below depend
                    // on it.
                    ArrayList<String> chaxunziduan=new ArrayList<>();
                    chaxunziduan.add("isWenBen");
                    chaxunziduan.add("isYuYin");
                    chaxunziduan.add("isInCloud");
                    chaxunziduan.add("neirong");
                    chaxunziduan.add("luyinshichang");
                    chaxunziduan.add("shijian");
                    chaxunziduan.add("id");
                    chaxunziduan.add("tixingshijian");
                    //执行查询操作
                    //获取数据库工具类的实例化对象
                    DbManager.getInstance(OneDayDetail.this);
                    //打开数据库
                    DbManager.open();
                    //获取数据库对象
                    DbManager.getInstance(OneDayDetail.this);
                    //查询数据
                    ArrayList<ArrayList<String>> checkAllResult = DbManager.chaxun(sqlCheckAll,chaxunziduan);
                    DbManager.getInstance(OneDayDetail.this);
                    //关闭数据库
                    DbManager.close();
                    // An empty result only produces a toast; the loop then adds nothing and the
                    // list keeps its rows.
                    if(checkAllResult.size()<=0){
                        Toast.makeText(OneDayDetail.this,"没有更新的内容了！",Toast.LENGTH_SHORT).show();
                    }
                    // Inserting at index i keeps the batch newest-first on top. With the list
                    // starting at 10:00 and new rows 12:00 then 11:00, they land at 0 and 1,
                    // giving 12:00, 11:00, 10:00.
                    for(int i=0;i<checkAllResult.size();i++){
                        //从查询到的大数据中取出单条数据
                        ArrayList<String> oneResult=checkAllResult.get(i);
                        //构建map
                        map = new HashMap<String, Object>();
                        //添加item中第一个数据
                        map.put("isWenBen", oneResult.get(0));
                        //添加item中第2个数据
                        map.put("isYuYin",oneResult.get(1));
                        //添加item中第3个数据
                        map.put("isInCloud",oneResult.get(2));
                        //添加item中第4个数据
                        map.put("neirong",oneResult.get(3));
                        //添加item中第5个数据
                        map.put("luyinshichang",oneResult.get(4));
                        //添加item中第6个数据
                        map.put("shijian",oneResult.get(5));
                        //添加item中第7个数据
                        map.put("id",oneResult.get(6));
                        //添加item中第8个数据
                        map.put("tixingshijian",oneResult.get(7));
                        //将map添加到list里面
                        data.add(i,map);
                        // The adapter is notified once, after the whole batch is added.
                        if(i==checkAllResult.size()-1){//是最后一次循环，要为列表加载数据
                            //为列表项添加数据源
                            adapter.notifyDataSetChanged();
                        }
                    }
                    // This point is reached only with rows already loaded, so in practice the else
                    // runs and hides any empty text left from an earlier empty state.
                    if(data.size()<=0){
                        //显示没有数据
                        onedaydetail_wushuju.setVisibility(View.VISIBLE);
                    }else{
                        //隐藏没有数据
                        onedaydetail_wushuju.setVisibility(View.GONE);
                    }
                    // 通知界面加载完成
                    detail_listview.refreshComplete();
                    // refreshComplete has already ended GGListView's pull-down state, whether or
                    // not new rows came.
                    break;
                }
                // Load-more handler, reached about one second after onLoadMore. Like case 2, it
                // needs a loaded row to use as the anchor.
                case 3:{
                    if(data.size()<=0){
                        //设置“没有数据”提示文字可见
                        onedaydetail_wushuju.setVisibility(View.VISIBLE);
                        break;
                    }
                    //从尾部刷新，加载旧的数据
                    //存放取出备忘中最后一条的时间
                    String oldDate=data.get(data.size()-1).get("shijian").toString();
                    // Takes the 10 newest rows that are strictly older than the last loaded one,
                    // so pages continue downward. If the list ends at 09:00, rows at 08:30 and
                    // 08:00 are fetched next and appended in that order.
                    String sqlCheckAll="select * from BeiWang where shijian < '"+oldDate+"' and shijian >= '"+dateToShow+" 00:00:00' and shijian <= '"+dateToShow+" 23:59:59' order by shijian desc limit 10";
                    ArrayList<String> chaxunziduan=new ArrayList<>();
                    chaxunziduan.add("isWenBen");
                    chaxunziduan.add("isYuYin");
                    chaxunziduan.add("isInCloud");
                    chaxunziduan.add("neirong");
                    chaxunziduan.add("luyinshichang");
                    chaxunziduan.add("shijian");
                    chaxunziduan.add("id");
                    chaxunziduan.add("tixingshijian");
                    //执行查询操作
                    //获取数据库工具类的实例化对象
                    DbManager.getInstance(OneDayDetail.this);
                    //打开数据库
                    DbManager.open();
                    //获取数据库对象
                    DbManager.getInstance(OneDayDetail.this);
                    //查询数据
                    ArrayList<ArrayList<String>> checkAllResult = DbManager.chaxun(sqlCheckAll,chaxunziduan);
                    DbManager.getInstance(OneDayDetail.this);
                    //关闭数据库
                    DbManager.close();
                    // An empty result means the start of the day has been reached; only a toast is
                    // shown.
                    if(checkAllResult.size()<=0){
                        Toast.makeText(OneDayDetail.this,"没有更多的内容了！",Toast.LENGTH_SHORT).show();
                    }
                    for(int i=0;i<checkAllResult.size();i++){
                        //从查询到的大数据中取出单条数据
                        ArrayList<String> oneResult=checkAllResult.get(i);
                        //构建map
                        map = new HashMap<String, Object>();
                        //添加item中第一个数据
                        map.put("isWenBen", oneResult.get(0));
                        //添加item中第2个数据
                        map.put("isYuYin",oneResult.get(1));
                        //添加item中第3个数据
                        map.put("isInCloud",oneResult.get(2));
                        //添加item中第4个数据
                        map.put("neirong",oneResult.get(3));
                        //添加item中第5个数据
                        map.put("luyinshichang",oneResult.get(4));
                        //添加item中第6个数据
                        map.put("shijian",oneResult.get(5));
                        //添加item中第7个数据
                        map.put("id",oneResult.get(6));
                        //添加item中第8个数据
                        map.put("tixingshijian",oneResult.get(7));
                        //将map添加到list里面
                        data.add(map);
                        if(i==checkAllResult.size()-1){//是最后一次循环，要为列表加载数据
                            //为列表项添加数据源
                            adapter.notifyDataSetChanged();
                        }
                    }
                    // As in case 2, the list cannot be empty here, so the empty text is hidden,
                    // and loadMoreComplete then ends GGListView's load-more state.
                    if(data.size()<=0){
                        //显示没有数据
                        onedaydetail_wushuju.setVisibility(View.VISIBLE);
                    }else{
                        //隐藏没有数据
                        onedaydetail_wushuju.setVisibility(View.GONE);
                    }
                    // 通知界面加载完成
                    detail_listview.loadMoreComplete();
                    break;
                }
            }
        }
    };
    /**
     * Builds the view, works out the day from the "date" extra, wires the list's refresh callbacks
     * and loads the first page of up to 10 rows, newest first.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_one_day_detail);
        //显示返回按钮
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        //设置原生标题栏白色
        AppActivity.setActionBarColorTheme(AppActivity.ActionBarColorTheme.ACTION_BAR_WHITE_THEME);
        //初始化查询的日期
        dateToShow=null;
        //接收传递过来的日期
        String dateString = getIntent().getStringExtra("date");

        //将接收到的日期字符串转换为date
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Parsing the "date" extra and formatting it again normalizes it. A month or day given
        // without a leading zero still yields the zero-padded prefix that the shijian comparisons
        // need. On a ParseException, dateToShow stays null and no subtitle is set.
        try {
            Date tempDate = dateFormat.parse(dateString);
            //设置子标题为this日期
            getSupportActionBar().setSubtitle(dateFormat.format(tempDate)+"详情");
            dateToShow=dateFormat.format(tempDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // Initializes the Bmob SDK with this activity's context; the save and upload calls in the
        // sync code go through it.
        Bmob.initialize(this,"YOUR_BMOB_APP_ID");
        onedaydetail_wushuju= (TextView) findViewById(R.id.onedaydetail_wushuju);
        //实例化手势识别对象
        this.detector=new GestureDetector(this);
        //实例化adapter适配器对象
        adapter=new MyAdapter(this);
        //从xml布局文件中获取listview控件
        detail_listview= (GGListView) findViewById(R.id.detail_listview);
        //设置detail_listview的刷新监听接口
        detail_listview.setInterface(new GGListView.RefreshListener() {
            // Each callback waits one second on a new thread and then posts to mHandler, so the
            // query and the list update run on the main thread in case 2 or 3. If the sleep is
            // interrupted, no message is posted.
            @Override
            public void onRefresh() {
                // 加载最新数据
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            // 暂停1s
                            Thread.sleep(1000);
                            Message message = new Message();
                            message.what = 2;
                            mHandler.sendMessage(message);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }

            // Same pattern as onRefresh, with message 3 so that older rows are appended.
            @Override
            public void onLoadMore() {
                // 加载更多数据
                new Thread(new Runnable() {
                    public void run() {
                        try {
                            // 暂停1s
                            Thread.sleep(1000);
                            Message message = new Message();
                            message.what = 3;
                            mHandler.sendMessage(message);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }).start();
            }
        });
        //查询当天创建的最新的10条备忘，返回大数据
        String sqlCheckAll="select * from BeiWang where shijian >= '"+dateToShow+" 00:00:00' and shijian <= '"+dateToShow+" 23:59:59' order by shijian desc limit 10";
        // Same eight columns in the same order as the handler's queries; the index reads below
        // rely on it.
        ArrayList<String> chaxunziduan=new ArrayList<>();
        chaxunziduan.add("isWenBen");
        chaxunziduan.add("isYuYin");
        chaxunziduan.add("isInCloud");
        chaxunziduan.add("neirong");
        chaxunziduan.add("luyinshichang");
        chaxunziduan.add("shijian");
        chaxunziduan.add("id");
        chaxunziduan.add("tixingshijian");
        //执行查询操作
        //获取数据库工具类的实例化对象
        DbManager.getInstance(OneDayDetail.this);
        //打开数据库
        DbManager.open();
        //获取数据库对象
        DbManager.getInstance(OneDayDetail.this);
        //查询数据
        ArrayList<ArrayList<String>> checkAllResult = DbManager.chaxun(sqlCheckAll,chaxunziduan);
        DbManager.getInstance(OneDayDetail.this);
        //关闭数据库
        DbManager.close();
        // Converts each result row to a map, as the handler does. setAdapter is called once, after
        // the last row, so getView first runs with the full page already in data.
        for(int i=0;i<checkAllResult.size();i++){
            //从查询到的大数据中取出单条数据
            ArrayList<String> oneResult=checkAllResult.get(i);
            //构建map
            map = new HashMap<String, Object>();
            //添加item中第一个数据
            map.put("isWenBen", oneResult.get(0));
            //添加item中第2个数据
            map.put("isYuYin",oneResult.get(1));
            //添加item中第3个数据
            map.put("isInCloud",oneResult.get(2));
            //添加item中第4个数据
            map.put("neirong",oneResult.get(3));
            //添加item中第5个数据
            map.put("luyinshichang",oneResult.get(4));
            //添加item中第6个数据
            map.put("shijian",oneResult.get(5));
            //添加item中第7个数据
            map.put("id",oneResult.get(6));
            //添加item中第8个数据
            map.put("tixingshijian",oneResult.get(7));
            //将map添加到list里面
            data.add(map);
            if(i==checkAllResult.size()-1){//是最后一次循环，要为列表加载数据
                //为列表项添加数据源
                detail_listview.setAdapter(adapter);
            }
        }
        // The empty text is shown for a day with no rows and hidden otherwise. With no rows, the
        // adapter stays unattached until handler case 0 or the menu sync attaches it.
        if(data.size()<=0){
            onedaydetail_wushuju.setVisibility(View.VISIBLE);
        }else{
            onedaydetail_wushuju.setVisibility(View.GONE);
        }
    }

    /**
     * Keeps the inflated menu in mMenu; its items are handled in onOptionsItemSelected.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.onedaydetail_menu,menu);
        mMenu=menu;
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Handles home (finish), whole-day sync, and two screens opened by Intent. Every branch falls
     * through to the superclass call.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()){
            case android.R.id.home:{
                finish();
                break;
            }
            // Whole-day sync. It queries every row of the day with no limit, sends a Bmob request
            // chain for each row whose isInCloud is not yes, and counts those rows in tongbuFlag.
            // Each answer, success or failure, goes through tongbuFanhui, which closes the loading
            // popup once tongbuWancheng reaches tongbuFlag. Without a login it opens DengLu
            // instead.
            case R.id.onedaydetail_action_tongbu:{
                //同步备忘到云端
                //判断当前用户是否用登陆
                if(isLogin()) {
                    //显示提交中加载框
                    showTijiaozhong();
                    //同步计数器清零
                    tongbuFlag=0;
                    // Both counters restart at zero, so totals from an earlier sync don't carry
                    // into this one.
                    tongbuWancheng=0;
                    //获取preferences存储的用户信息
                    SharedPreferences sp=getSharedPreferences("Session",MODE_PRIVATE);
                    //得到用户的id
                    String SessionUserID=sp.getString("SessionUserID","");
                    //查询当天的备忘数据，返回大数据
                    String sqlCheckAll="select * from BeiWang where shijian >= '"+dateToShow+" 00:00:00' and shijian <= '"+dateToShow+" 23:59:59' order by shijian desc";
                    ArrayList<String> chaxunziduan=new ArrayList<>();
                    chaxunziduan.add("isWenBen");
                    chaxunziduan.add("isYuYin");
                    chaxunziduan.add("isInCloud");
                    chaxunziduan.add("neirong");
                    chaxunziduan.add("luyinshichang");
                    chaxunziduan.add("shijian");
                    chaxunziduan.add("id");
                    chaxunziduan.add("tixingshijian");
                    //执行查询操作
                    //获取数据库工具类的实例化对象
                    DbManager.getInstance(OneDayDetail.this);
                    //打开数据库
                    DbManager.open();
                    //获取数据库对象
                    DbManager.getInstance(OneDayDetail.this);
                    //查询数据
                    ArrayList<ArrayList<String>> checkAllResult = DbManager.chaxun(sqlCheckAll,chaxunziduan);
                    DbManager.getInstance(OneDayDetail.this);
                    //关闭数据库
                    DbManager.close();
                    // Loops over all rows of the day, not only the loaded page, so rows not yet
                    // scrolled into view are synced as well.
                    for(int j=0;j<checkAllResult.size();j++){
                        //从查询到的大数据中取出单条数据
                        ArrayList<String> oneResult=checkAllResult.get(j);
                        //取出本条数据的各个字段
                        final String isWenBen=oneResult.get(0);
                        // Final copies, so the asynchronous listeners below still see this row's
                        // values after the loop has moved on.
                        final String isYuYin=oneResult.get(1);
                        final String isInCloud=oneResult.get(2);
                        final String neirong=oneResult.get(3);
                        final String luyinshichang=oneResult.get(4);
                        final String shijian=oneResult.get(5);
                        final String id=oneResult.get(6);
                        final String tixingshijian=oneResult.get(7);

                        //获取日期时间戳格式的时间
                        final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                        // A shijian that fails to parse leaves date null, and that null is what
                        // goes into new BmobDate for the cloud record.
                        Date date=null;
                        try {
                            date=sdf.parse(shijian);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }
                        // Rows already marked yes are skipped and not counted, so repeated syncs
                        // send only new or changed rows; onActivityResult sets the flag back to no
                        // after a reminder change.
                        if(!isInCloud.equals("yes")){//如果没有上传至云端
                            //同步条数自增1，表示提交了一条数据
                            tongbuFlag++;

                            if(isWenBen.equals("yes")){//如果是文字，直接保存到bmob服务器
                                    //保存数据
                                BeiWang bw=new BeiWang();
                                // The cloud record copies the local fields, is marked isInCloud
                                // yes, and carries the local id as sqlite3id and the session's
                                // SessionUserID as its user id.
                                bw.setIsWenBen(isWenBen);
                                bw.setIsYuYin(isYuYin);
                                bw.setIsInCloud("yes");
                                bw.setNeirong(neirong);
                                bw.setShijian(new BmobDate(date));
                                bw.setTixingshijian(tixingshijian);
                                // luyinshichang must parse as a float, or Float.parseFloat throws
                                // NumberFormatException.
                                bw.setLuyinshichang(Float.parseFloat(luyinshichang));
                                bw.setSqlite3id(id);
                                bw.setUserId(SessionUserID);
                                //保存
                                bw.save(new SaveListener<String>() {
                                    // On success the local row is updated by id and the list entry
                                    // is marked through biaojiYiTongbu. A failure shows the Bmob
                                    // message and code. Both outcomes count once through
                                    // tongbuFanhui.
                                    @Override
                                    public void done(String s, BmobException e) {
                                        // On success the local row and the list's row are
                                        // flagged, so the next sync skips it. Every answer counts
                                        // as done, and the last one closes the loading popup.
                                        if(e==null){
                                            //上传成功,设置该条数据已上传
                                            String sql="update BeiWang set isInCloud = 'yes' where id = "+id;
                                            //更新某条数据的库里是否提交至云端的字段
                                            //获取数据库工具类的实例化对象
                                            DbManager.getInstance(OneDayDetail.this);
                                            //打开数据库
                                            DbManager.open();
                                            //获取数据库对象
                                            DbManager.getInstance(OneDayDetail.this);
                                            //执行更新操作
                                            DbManager.zhixing(sql);
                                            DbManager.getInstance(OneDayDetail.this);
                                            //关闭数据库
                                            DbManager.close();
                                            //列表中的该条数据也设置为已上传
                                            biaojiYiTongbu(id);
                                        }else{
                                            Toast.makeText(OneDayDetail.this,"联网失败，错误代码："+e.getMessage()+","+e.getErrorCode(),Toast.LENGTH_SHORT).show();
                                        }
                                        //一条同步返回，最后一条返回时关闭加载框
                                        tongbuFanhui();
                                    }
                                });
                            }else if(isYuYin.equals("yes")){//如果是语音，先上传到服务器，然后保存到云端
                                //上传声音到服务器
                                // For voice memos, neirong holds the local path of the audio file.
                                final BmobFile bmobFile = new BmobFile(new File(neirong));
                                // date is reassigned inside the try, so it is not effectively
                                // final; this final copy is what lets the anonymous upload
                                // listener use it.
                                final Date finalDate=date;
                                // Uploads the audio file first, and only a successful upload
                                // creates the cloud record. That record's neirong is the uploaded
                                // file's URL rather than the local path. A failure at either step
                                // counts as one answer for tongbuFanhui.
                                bmobFile.uploadblock(new UploadFileListener() {
                                    @Override
                                    public void done(BmobException e) {
                                        if(e==null){
                                            //语音文件保存成功
                                            //提交数据到bmob服务器
                                            BeiWang bw=new BeiWang();
                                            bw.setIsWenBen(isWenBen);
                                            bw.setIsYuYin(isYuYin);
                                            bw.setIsInCloud("yes");
                                            bw.setNeirong(bmobFile.getFileUrl());
                                            bw.setShijian(new BmobDate(finalDate));
                                            bw.setTixingshijian(tixingshijian);
                                            bw.setLuyinshichang(Float.parseFloat(luyinshichang));
                                            bw.setSqlite3id(id);
                                            bw.setUserId(SessionUserID);
                                            //保存
                                            bw.save(new SaveListener<String>() {
                                                @Override
                                                public void done(String s, BmobException e) {
                                                    if(e==null){
                                                        //上传成功,设置该条数据已上传
                                                        String sql="update BeiWang set isInCloud = 'yes' where id = "+id;
                                                        //更新某条数据的库里是否提交至云端的字段
                                                        //获取数据库工具类的实例化对象
                                                        DbManager.getInstance(OneDayDetail.this);
                                                        //打开数据库
                                                        DbManager.open();
                                                        //获取数据库对象
                                                        DbManager.getInstance(OneDayDetail.this);
                                                        //执行更新操作
                                                        DbManager.zhixing(sql);
                                                        DbManager.getInstance(OneDayDetail.this);
                                                        //关闭数据库
                                                        DbManager.close();
                                                        //列表中的该条数据也设置为已上传
                                                        biaojiYiTongbu(id);
                                                    }else{
                                                        Toast.makeText(OneDayDetail.this,"联网失败，错误代码："+e.getMessage()+","+e.getErrorCode(),Toast.LENGTH_SHORT).show();
                                                    }
                                                    //一条同步返回，最后一条返回时关闭加载框
                                                    tongbuFanhui();
                                                }
                                            });
                                        }else{
                                            Toast.makeText(OneDayDetail.this,"联网失败，错误代码："+e.getMessage()+","+e.getErrorCode(),Toast.LENGTH_SHORT).show();
                                            //一条同步返回，最后一条返回时关闭加载框
                                            tongbuFanhui();
                                        }
                                    }
                                    // Upload progress is ignored; only done drives the flow.
                                    @Override
                                    public void onProgress(Integer value) {
                                        // 返回的上传进度（百分比）
                                    }
                                });
                            }
                        }
                            // On the last row the page is reloaded from the database straight
                            // after the requests are sent, without waiting for any answer. Rows
                            // can still show as unsynced until biaojiYiTongbu marks them by id as
                            // answers come in.
                            if(j==checkAllResult.size()-1){//最后一次循环，要重新加载数据源
                                // When nothing was pending (tongbuFlag is 0), data is left as it
                                // was.
                                if(tongbuFlag>0){//有过同步记录，拼接加载数据，更新新的数据源
                                    if(data.size()>0){//清除数据
                                        data.clear();
                                    }
                                    //查询当天的备忘数据，返回大数据
                                    String sqlCheckAll1="select * from BeiWang where shijian >= '"+dateToShow+" 00:00:00' and shijian <= '"+dateToShow+" 23:59:59' order by shijian desc limit 10";
                                    ArrayList<String> chaxunziduan1=new ArrayList<>();
                                    chaxunziduan1.add("isWenBen");
                                    chaxunziduan1.add("isYuYin");
                                    chaxunziduan1.add("isInCloud");
                                    chaxunziduan1.add("neirong");
                                    chaxunziduan1.add("luyinshichang");
                                    chaxunziduan1.add("shijian");
                                    chaxunziduan1.add("id");
                                    chaxunziduan1.add("tixingshijian");
                                    //执行查询操作
                                    //获取数据库工具类的实例化对象
                                    DbManager.getInstance(OneDayDetail.this);
                                    //打开数据库
                                    DbManager.open();
                                    //获取数据库对象
                                    DbManager.getInstance(OneDayDetail.this);
                                    //查询数据
                                    checkAllResult = DbManager.chaxun(sqlCheckAll1,chaxunziduan1);
                                    DbManager.getInstance(OneDayDetail.this);
                                    //关闭数据库
                                    DbManager.close();
                                    for(int k=0;k<checkAllResult.size();k++){
                                        //从查询到的大数据中取出单条数据
                                        ArrayList<String> oneResult1=checkAllResult.get(k);
                                        //构建map
                                        map = new HashMap<String, Object>();
                                        //添加item中第一个数据
                                        map.put("isWenBen", oneResult1.get(0));
                                        //添加item中第2个数据
                                        map.put("isYuYin",oneResult1.get(1));
                                        //添加item中第3个数据
                                        map.put("isInCloud",oneResult1.get(2));
                                        //添加item中第4个数据
                                        map.put("neirong",oneResult1.get(3));
                                        //添加item中第5个数据
                                        map.put("luyinshichang",oneResult1.get(4));
                                        //添加item中第6个数据
                                        map.put("shijian",oneResult1.get(5));
                                        //添加item中第7个数据
                                        map.put("id",oneResult1.get(6));
                                        //添加item中第8个数据
                                        map.put("tixingshijian",oneResult1.get(7));
                                        //将map添加到list里面
                                        data.add(map);
                                        if(k==checkAllResult.size()-1){//是最后一次循环，要为列表加载数据
                                            //为列表项添加数据源
                                            detail_listview.setAdapter(adapter);
                                        }
                                    }
                                    // Same empty-text rule as onCreate, applied to the reloaded
                                    // page.
                                    if(data.size()<=0){
                                        onedaydetail_wushuju.setVisibility(View.VISIBLE);
                                    }else{
                                        onedaydetail_wushuju.setVisibility(View.GONE);
                                    }
                                }
                                //加载框在最后一条同步返回时关闭
                            }
                    }
                    // After the loop, a day with no rows, or one whose rows are all synced, gets a
                    // toast and closes the popup here, because no listener will call tongbuFanhui.
                    if(checkAllResult.size()<=0){
                        Toast.makeText(this,"没有可同步数据！",Toast.LENGTH_SHORT).show();
                        closeTijiaozhong();
                    }else if(tongbuFlag==0){//没有数据可同步
                        //提醒用户没有数据可同步
                        Toast.makeText(this,"所有数据都已同步过，没有可同步数据！",Toast.LENGTH_SHORT).show();
                        closeTijiaozhong();
                    }
                }else{
                    // Without a non-empty SessionNicheng, the user is sent to DengLu and no
                    // request is made.
                    Intent i=new Intent(this,DengLu.class);
                    startActivity(i);
                    Toast.makeText(this,"登陆后才能上传数据！请登陆！",Toast.LENGTH_SHORT).show();
                }
                break;
            }
            // Opens YunBeiFen; nothing on this screen is reloaded when the user comes back.
            case R.id.onedaydetail_action_chakan:{
                //查看云端备份
                Intent i=new Intent(this,YunBeiFen.class);
                startActivity(i);
                break;
            }
            case R.id.onedaydetail_action_bendiku:{
                //进入本地数据库，管理本地备忘数据库
                Intent i=new Intent(this,BenDiBeiWang.class);
                startActivity(i);
                break;
            }
        }

        // The handled items also return the superclass result rather than true.
        return super.onOptionsItemSelected(item);
    }

    /**
     * onTouchEvent sees only touches that no child consumed; dispatchTouchEvent below has already
     * fed every event to the detector.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return detector.onTouchEvent(event);
    }

    /**
     * Feeds the detector first, so a horizontal fling over the list still reaches onFling even
     * when the list consumes the touch. Returning true reports every event as handled, whatever
     * the children returned.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        detector.onTouchEvent(ev);
        super.dispatchTouchEvent(ev);
        return true;
    }

    /**
     * These callbacks return false or do nothing; only onFling acts on a gesture.
     */
    @Override
    public boolean onDown(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent motionEvent) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent motionEvent, MotionEvent motionEvent1, float v, float v1) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent motionEvent) {

    }

    /**
     * Only the horizontal distance decides; e1 is where the gesture started and e2 where it ended.
     * Starting at x 400 and ending at 250 gives 150, which is over 120, so the delete areas hide.
     * Starting at 100 and ending at 300 gives -200, so they show on every row. Vertical distance
     * and velocity are not checked.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float v, float v1) {
        boolean flag = true;
        //利用两个MotionEvent，来判断用户是向哪个方向滑动
        //e1是第一次触碰的手指所在位置对象，e2是最后一次触碰的手指所在的位置对象
        if(e1.getX() - e2.getX() > 120){//向左滑动，因为两个点划过的距离超过了120个像素
            isDeleteShow=false;
            adapter.notifyDataSetChanged();
        }else if (e1.getX() - e2.getX() <= -120){//向右滑动，因为两个点划过的距离超过了120个像素
            isDeleteShow=true;
            adapter.notifyDataSetChanged();
        }else{
            flag=false;
        }
        // Returns true only when one of the two swipes was recognized.
        return flag;
    }

    //声明myadaptet适配器
    public class MyAdapter extends BaseAdapter{

        //声明一个布局填充器对象
        private LayoutInflater mInflater=null;
        /**
         * Built only in onCreate; the inflater is created once here and reused for every new row
         * view.
         */
        private MyAdapter(Context context) {
            //实例化布局填充器
            mInflater=LayoutInflater.from(context);
        }

        /**
         * Count reads data directly, so a change to data shows on screen only after
         * notifyDataSetChanged or setAdapter.
         */
        @Override
        public int getCount() {
            return data.size();
        }

        /**
         * Returns the position boxed, not the map; the row code reads data.get(position) instead.
         */
        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Binds one row. It reuses or inflates the view, refills the ad container, shows or hides
         * the delete area, and fills the text or voice content, the sync button and the reminder
         * time. The click listeners it attaches capture position and the row's values.
         */
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            if(convertView==null){
                // holder is an activity field that is reassigned on every call, so the listeners
                // below copy the views they need into final locals instead of reading holder
                // later.
                holder=new ViewHolder();
                //得到每个item控件
                convertView=mInflater.inflate(R.layout.onedaydetail_item,null);
                holder.onedaydetail_item_delte_ll= (LinearLayout) convertView.findViewById(R.id.onedaydetail_item_delte_ll);
                holder.onedaydetail_item_biaoshi_ll= (LinearLayout) convertView.findViewById(R.id.onedaydetail_item_biaoshi_ll);
                holder.onedaydetail_item_biaoshi= (TextView) convertView.findViewById(R.id.onedaydetail_item_biaoshi);
                holder.onedaydetail_item_shijian= (TextView) convertView.findViewById(R.id.onedaydetail_item_shijian);
                holder.onedaydetail_item_wenzi= (LinearLayout) convertView.findViewById(R.id.onedaydetail_item_wenzi);
                holder.onedaydetail_item_wenzi_neirong= (TextView) convertView.findViewById(R.id.onedaydetail_item_wenzi_neirong);
                holder.onedaydetail_item_yuyin= (LinearLayout) convertView.findViewById(R.id.onedaydetail_item_yuyin);
                holder.onedaydetail_item_yuyin_yinbo= (ImageView) convertView.findViewById(R.id.onedaydetail_item_yuyin_yinbo);
                holder.onedaydetail_item_yuyin_miaoshu= (TextView) convertView.findViewById(R.id.onedaydetail_item_yuyin_miaoshu);
                holder.onedaydetail_item_tongbu= (Button) convertView.findViewById(R.id.onedaydetail_item_tongbu);
                holder.onedaydetail_item_tixing_shijian= (TextView) convertView.findViewById(R.id.onedaydetail_item_tixing_shijian);
                holder.onedaydetail_item_tixing_btn= (ImageButton) convertView.findViewById(R.id.onedaydetail_item_tixing_btn);
                holder.onedaydetail_baidu_ad= (RelativeLayout) convertView.findViewById(R.id.onedaydetail_baidu_ad);
                // The holder is stored as the view's tag, so a recycled convertView skips all the
                // findViewById calls.
                convertView.setTag(holder);
            }else {
                //取出holder
                holder = (ViewHolder) convertView.getTag();
            }
            // Rows at even positions, 0, 2, 4 and so on, get an ad view added to their ad
            // container, emptied first because a reused row may hold an ad already.
            holder.onedaydetail_baidu_ad.removeAllViews();
            if(position%2==0){//加载百度广告
                addBaiduAd(holder.onedaydetail_baidu_ad);
            }
            //如果手势向右滑动，显示delete按钮
            if(isDeleteShow){
                //设置“删除”按钮显示
                holder.onedaydetail_item_delte_ll.setVisibility(View.VISIBLE);
                //为“删除”按钮绑定点击事件
                holder.onedaydetail_item_delte_ll.setOnClickListener(new View.OnClickListener() {
                    // Deletes the row from BeiWang by its id right away, then posts message 0 with
                    // the position. The entry leaves data only when the handler runs that message,
                    // after this click returns.
                    @Override
                    public void onClick(View v) {
                        //根据id删除某条数据
                        String sql="delete from BeiWang where id = "+data.get(position).get("id");
                        //根据id删除某条备忘
                        //获取数据库工具类的实例化对象
                        DbManager.getInstance(OneDayDetail.this);
                        //打开数据库
                        DbManager.open();
                        //获取数据库对象
                        DbManager.getInstance(OneDayDetail.this);
                        //执行删除操作
                        DbManager.zhixing(sql);
                        DbManager.getInstance(OneDayDetail.this);
                        //关闭数据库
                        DbManager.close();
                        //通知界面刷新，由消息处理器进行数据刷新
                        Message msg = new Message();
                        msg.what = 0;//删除成功
                        msg.arg1 = position;//要删除的item的位置
                        mHandler.sendMessage(msg);//将这个消息发给消息队列
                        //设置适配器数据源发生改变
                        adapter.notifyDataSetChanged();
                    }
                });
            }else{
                //设置“删除”按钮隐藏
                holder.onedaydetail_item_delte_ll.setVisibility(View.GONE);
            }
            //获取本条数据的是否为文字是
            final String isWenBen=data.get(position).get("isWenBen").toString();
            //获取本条数据的是否为语音是
            final String isYuYin=data.get(position).get("isYuYin").toString();
            //获取本条数据的是否上传至云端是
            final String isInCloud=data.get(position).get("isInCloud").toString();
            //获取本条数据的文字内容
            final String neirong=data.get(position).get("neirong").toString();
            //获取本条数据的语音时长
            final String luyinshichang=data.get(position).get("luyinshichang").toString();
            //获取本条数据的时间
            final String shijian=data.get(position).get("shijian").toString();
            //获取本条数据的id
            final String id=data.get(position).get("id").toString();
            //获取本条数据的提醒时间
            final String tixingshijian=data.get(position).get("tixingshijian").toString();

            // Only the two yes/no combinations are drawn. The label's background color and text
            // tell a text row from a voice row, and only the matching content layout is visible.
            if(isWenBen.equals("yes")&&isYuYin.equals("no")) {//如果是文字备忘
                //修改左侧显示“文字”
                holder.onedaydetail_item_biaoshi_ll.setBackgroundColor(Color.parseColor("#FFDC35"));
                holder.onedaydetail_item_biaoshi.setText("文字");
                //修改item的时间显示
                holder.onedaydetail_item_shijian.setText(shijian);
                //修改item的文字内容显示
                holder.onedaydetail_item_wenzi_neirong.setText(neirong);
                //设置item中文字布局可见
                holder.onedaydetail_item_wenzi.setVisibility(View.VISIBLE);
                //设置item中语音布局不可见
                holder.onedaydetail_item_yuyin.setVisibility(View.GONE);
            }else if(isWenBen.equals("no")&&isYuYin.equals("yes")){//如果是语音备忘
                //修改左侧显示“语音”
                holder.onedaydetail_item_biaoshi_ll.setBackgroundColor(Color.parseColor("#46A3FF"));
                holder.onedaydetail_item_biaoshi.setText("语音");
                //修改item的时间显示
                holder.onedaydetail_item_shijian.setText(shijian);
                //设置item中文字布局不可见
                holder.onedaydetail_item_wenzi.setVisibility(View.GONE);
                //设置item中语音布局可见
                holder.onedaydetail_item_yuyin.setVisibility(View.VISIBLE);
                //修改item中语音描述内容
                holder.onedaydetail_item_yuyin_miaoshu.setText(luyinshichang+"'s");
                //为holder中的变量设置临时变量，供点击事件使用
                final TextView tempMiaoshu=holder.onedaydetail_item_yuyin_miaoshu;
                final ImageView tempYinbo=holder.onedaydetail_item_yuyin_yinbo;
                //为item中语音线性布局添加点击事件
                holder.onedaydetail_item_yuyin.setOnClickListener(new View.OnClickListener() {
                    // Voice tap, with three cases. If nothing is playing, this row starts. If this
                    // row is playing, it stops. If another row is playing, that row stops, its
                    // wave is restored and this row starts. If the file does not exist, message 1
                    // is posted instead.
                    @Override
                    public void onClick(View view) {
                        //判断文件是否存在
                        File yuyinFile=new File(neirong);
                        // For voice rows, neirong is the local audio file path; its existence is
                        // checked before any player is created.
                        if(yuyinFile.exists()){//文件存在
                            //判断现在是否有语音在播放
                            if(playState==false){//当前没有语音在播放
                                //实例化mediaplayer对象
                                mediaPlayer=new MediaPlayer();
                                try {
                                    // prepare is the synchronous form, so the file is loaded on
                                    // the main thread before start is called.
                                    mediaPlayer.setDataSource(neirong);
                                    mediaPlayer.prepare();
                                    mediaPlayer.start();
                                    //修改语音描述信息
                                    tempMiaoshu.setText("播放中");
                                    //修改音波动画
                                    tempYinbo.setImageResource(R.drawable.yuyin_yinbo_dong);
                                    //将nowPlayPosition设置为当前传递过来的值
                                    nowPlayPosition=position;
                                    //设置当前播放语音的音波控件为本次点击的音波控件
                                    nowPlayYinbo=tempYinbo;
                                    //设置当前有语音正在播放标记
                                    playState=true;
                                    //设置播放完成监听
                                    mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                        // Completion resets the row only while playState is still
                                        // true, then releases the player. tempMiaoshu and
                                        // tempYinbo are the views this row had when it was tapped.
                                        @Override
                                        public void onCompletion(MediaPlayer mediaPlayer) {
                                            //将音波变为静止
                                            if(playState==true){//语音停止播放，修改视图，设置为非播放状态
                                                //修改语音描述信息
                                                tempMiaoshu.setText(luyinshichang+"'s");
                                                //修改音波动画
                                                Glide.with(OneDayDetail.this).load(R.drawable.yuyin_yinbo_jing).asBitmap().into(tempYinbo);
                                                //设置当前没有语音正在播放标记
                                                playState=false;
                                                //设置当前没有播放语音
                                                nowPlayPosition=-1;
                                                nowPlayYinbo=null;
                                            }
                                            //播放完毕，释放播放器
                                            mediaPlayer.release();
                                        }
                                    });

                                } catch (IllegalArgumentException e) {
                                    // IllegalArgumentException and IllegalStateException only
                                    // print the trace; an IOException also releases the player and
                                    // shows a toast.
                                    e.printStackTrace();
                                } catch (IllegalStateException e) {
                                    e.printStackTrace();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    mediaPlayer.release();
                                    Toast.makeText(OneDayDetail.this,"语音无法播放！",Toast.LENGTH_SHORT).show();
                                }
                            }else{//当前有语音在播放
                                // Tapping the row that is playing stops it, and the label goes
                                // back to the duration and the wave to still.
                                if(nowPlayPosition==position){//当前正在播放的就是本次点击的语音
                                    //停止播放
                                    if(mediaPlayer.isPlaying()){//如果当前mediaPlayer的状态为正在播放
                                        // Stop is called only while the player is actually
                                        // playing. Both branches clear the same three fields, and
                                        // the player is released after them either way.
                                        mediaPlayer.stop();
                                        playState=false;
                                        nowPlayPosition=-1;
                                        nowPlayYinbo=null;
                                    }else{//当前mediaPlayer状态为其他状态
                                        playState=false;
                                        nowPlayPosition=-1;
                                        nowPlayYinbo=null;
                                    }
                                    //修改语音描述信息
                                    tempMiaoshu.setText(luyinshichang+"'s");
                                    //释放播放器，音波变为静止
                                    mediaPlayer.release();
                                    Glide.with(OneDayDetail.this).load(R.drawable.yuyin_yinbo_jing).asBitmap().into(tempYinbo);
                                }else{//当前正在播放语音，不是本条语音，要切换播放本条语音
                                    //停止当前正在播放的语音
                                    if(mediaPlayer.isPlaying()){//如果当前mediaPlayer的状态为正在播放
                                        // The previous row's wave is set back to still through
                                        // nowPlayYinbo before that field is cleared, since that
                                        // view belongs to another row.
                                        mediaPlayer.stop();
                                        playState=false;
                                        //将原先正在播放语音的音波改为静止
                                        Glide.with(OneDayDetail.this).load(R.drawable.yuyin_yinbo_jing).asBitmap().into(nowPlayYinbo);
                                        nowPlayPosition=-1;
                                        nowPlayYinbo=null;
                                    }else{//当前mediaPlayer状态为其他状态
                                        playState=false;
                                        //将原先正在播放语音的音波改为静止
                                        Glide.with(OneDayDetail.this).load(R.drawable.yuyin_yinbo_jing).asBitmap().into(nowPlayYinbo);
                                        nowPlayPosition=-1;
                                        nowPlayYinbo=null;
                                    }
                                    //再播放本条语音
                                    //开始播放
                                    //释放原先的播放器
                                    mediaPlayer.release();
                                    // A fresh player is needed because the old one was released
                                    // just above.
                                    mediaPlayer=new MediaPlayer();
                                    try {
                                        mediaPlayer.setDataSource(neirong);
                                        mediaPlayer.prepare();
                                        // In this path the moving wave is loaded as a GIF through
                                        // Glide, with source-level disk caching.
                                        mediaPlayer.start();
                                        //修改语音描述信息
                                        tempMiaoshu.setText("播放中");
                                        //修改音波动画
                                        Glide.with(OneDayDetail.this)
                                                .load(R.drawable.yuyin_yinbo_dong)
                                                .asGif()
                                                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                                                .into(tempYinbo);
                                        //将nowPlayPosition设置为当前传递过来的值
                                        nowPlayPosition=position;
                                        //设置当前播放语音的音波控件为本次点击的音波控件
                                        nowPlayYinbo=tempYinbo;
                                        //设置当前有语音正在播放标记
                                        playState=true;
                                        //设置播放完成监听
                                        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                                            // Same completion handling as for a first start:
                                            // restore the label and wave, clear the state, then
                                            // release.
                                            @Override
                                            public void onCompletion(MediaPlayer mediaPlayer) {
                                                //将音波变为静止
                                                if(playState==true){//语音停止播放，修改视图，设置为非播放状态
                                                    //修改语音描述信息
                                                    tempMiaoshu.setText(luyinshichang+"'s");
                                                    //修改音波动画
                                                    Glide.with(OneDayDetail.this).load(R.drawable.yuyin_yinbo_jing).asBitmap().into(tempYinbo);
                                                    //设置当前没有语音正在播放标记
                                                    playState=false;
                                                    //设置当前没有播放语音
                                                    nowPlayPosition=-1;
                                                    nowPlayYinbo=null;
                                                }
                                                //播放完毕，释放播放器
                                                mediaPlayer.release();
                                            }
                                        });

                                    } catch (IllegalArgumentException e) {
                                        e.printStackTrace();
                                    } catch (IllegalStateException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                        mediaPlayer.release();
                                        Toast.makeText(OneDayDetail.this,"语音无法播放！",Toast.LENGTH_SHORT).show();
                                    }
                                }
                            }
                        }else{//语音文件不存在
                            //设置消息处理器，向其中发送“语音文件不存在或已删除”消息，显示消息框提示
                            Message msg=new Message();
                            // The toast goes through handler message 1, so it appears after this
                            // click returns.
                            msg.what=1;
                            msg.obj="文件不存在或已被删除！";
                            mHandler.sendMessage(msg);
                        }
                    }
                });
            }
            // Synced rows get the green label and a null listener. Clearing the listener matters
            // because a recycled view may still hold the unsynced button's listener from another
            // row.
            if(isInCloud.equals("yes")) {//已经同步至云端
                //item中同步按钮设置为“已同步”
                holder.onedaydetail_item_tongbu.setBackgroundColor(Color.parseColor("#00EC00"));
                holder.onedaydetail_item_tongbu.setText("已同步");
                holder.onedaydetail_item_tongbu.setOnClickListener(null);
            }else{
                //item中同步按钮设置为“未同步”
                holder.onedaydetail_item_tongbu.setBackgroundColor(Color.parseColor("#C0C0C0"));
                holder.onedaydetail_item_tongbu.setText("未同步");
                //为“未同步”按钮添加点击事件
                holder.onedaydetail_item_tongbu.setOnClickListener(new View.OnClickListener() {
                    // Syncs this one row with the same Bmob steps as the menu sync. Success
                    // instead updates data at the captured position, writes isInCloud yes locally
                    // and closes the popup directly; tongbuFlag and tongbuWancheng are not
                    // touched.
                    @Override
                    public void onClick(View view) {
                        //判断当前用户是否用登陆
                        if(isLogin()) {
                            //显示提交中加载框
                            showTijiaozhong();
                            //获取preferences存储的用户信息
                            SharedPreferences sp=getSharedPreferences("Session",MODE_PRIVATE);
                            //得到用户的id
                            String SessionUserID=sp.getString("SessionUserID","");
                            //获取日期时间戳格式的时间
                            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                            // As in the menu sync, a shijian that does not parse leaves date null.
                            Date date=null;
                            try {
                                date=sdf.parse(shijian);
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }
                            if(isWenBen.equals("yes")){//如果是文字，直接保存到bmob服务器
                                //保存数据
                                BeiWang bw=new BeiWang();
                                bw.setIsWenBen(isWenBen);
                                bw.setIsYuYin(isYuYin);
                                bw.setIsInCloud("yes");
                                bw.setNeirong(neirong);
                                bw.setShijian(new BmobDate(date));
                                bw.setTixingshijian(tixingshijian);
                                bw.setLuyinshichang(Float.parseFloat(luyinshichang));
                                bw.setSqlite3id(id);
                                bw.setUserId(SessionUserID);
                                //保存
                                bw.save(new SaveListener<String>() {
                                    @Override
                                    public void done(String s, BmobException e) {
                                        // Success marks the list entry at position first, so the
                                        // button turns green on the next bind, and then updates
                                        // the local row by id.
                                        if(e==null){
                                            //上传成功
                                            Toast.makeText(OneDayDetail.this,"同步成功",Toast.LENGTH_SHORT).show();
                                            //上传成功,设置该条数据已上传
                                            data.get(position).put("isInCloud","yes");
                                            //通知适配器数据发生改变
                                            adapter.notifyDataSetChanged();
                                            String sql="update BeiWang set isInCloud = 'yes' where id = "+id;
                                            //更新某条数据的库里是否提交至云端的字段
                                            //获取数据库工具类的实例化对象
                                            DbManager.getInstance(OneDayDetail.this);
                                            //打开数据库
                                            DbManager.open();
                                            //获取数据库对象
                                            DbManager.getInstance(OneDayDetail.this);
                                            //执行更新操作
                                            DbManager.zhixing(sql);
                                            DbManager.getInstance(OneDayDetail.this);
                                            //关闭数据库
                                            DbManager.close();
                                            //关闭加载框
                                            closeTijiaozhong();
                                        }else{
                                            Toast.makeText(OneDayDetail.this,"联网失败，错误代码："+e.getMessage()+","+e.getErrorCode(),Toast.LENGTH_SHORT).show();
                                            closeTijiaozhong();
                                        }
                                    }
                                });
                            }else if(isYuYin.equals("yes")){//如果是语音，先上传到服务器，然后保存到云端
                                //上传声音到服务器
                                final BmobFile bmobFile = new BmobFile(new File(neirong));
                                // Final copy of date for the anonymous upload listener, since date
                                // itself is reassigned.
                                final Date finalDate=date;
                                // Upload first; the cloud record is saved with the file URL only
                                // after the upload succeeds. Each failure shows a toast and closes
                                // the popup.
                                bmobFile.uploadblock(new UploadFileListener() {
                                    @Override
                                    public void done(BmobException e) {
                                        if(e==null){
                                            //语音文件保存成功
                                            //提交数据到bmob服务器
                                            BeiWang bw=new BeiWang();
                                            bw.setIsWenBen(isWenBen);
                                            bw.setIsYuYin(isYuYin);
                                            bw.setIsInCloud("yes");
                                            bw.setNeirong(bmobFile.getFileUrl());
                                            bw.setShijian(new BmobDate(finalDate));
                                            bw.setTixingshijian(tixingshijian);
                                            bw.setLuyinshichang(Float.parseFloat(luyinshichang));
                                            bw.setSqlite3id(id);
                                            bw.setUserId(SessionUserID);
                                            //保存
                                            bw.save(new SaveListener<String>() {
                                                @Override
                                                public void done(String s, BmobException e) {
                                                    if(e==null){
                                                        //上传成功
                                                        Toast.makeText(OneDayDetail.this,"同步成功",Toast.LENGTH_SHORT).show();
                                                        //上传成功,设置该条数据已上传
                                                        data.get(position).put("isInCloud","yes");
                                                        //通知适配器数据发生改变
                                                        adapter.notifyDataSetChanged();
                                                        String sql="update BeiWang set isInCloud = 'yes' where id = "+id;
                                                        //更新某条数据的库里是否提交至云端的字段
                                                        //获取数据库工具类的实例化对象
                                                        DbManager.getInstance(OneDayDetail.this);
                                                        //打开数据库
                                                        DbManager.open();
                                                        //获取数据库对象
                                                        DbManager.getInstance(OneDayDetail.this);
                                                        //执行更新操作
                                                        DbManager.zhixing(sql);
                                                        DbManager.getInstance(OneDayDetail.this);
                                                        //关闭数据库
                                                        DbManager.close();
                                                        //关闭加载框
                                                        closeTijiaozhong();
                                                    }else{
                                                        Toast.makeText(OneDayDetail.this,"联网失败，错误代码："+e.getMessage()+","+e.getErrorCode(),Toast.LENGTH_SHORT).show();
                                                        closeTijiaozhong();
                                                    }
                                                }
                                            });
                                        }else{
                                            Toast.makeText(OneDayDetail.this,"联网失败，错误代码："+e.getMessage()+","+e.getErrorCode(),Toast.LENGTH_SHORT).show();
                                            closeTijiaozhong();
                                        }
                                    }
                                    // Upload progress is ignored here as well.
                                    @Override
                                    public void onProgress(Integer value) {
                                        // 返回的上传进度（百分比）
                                    }
                                });
                            }
                        }else{
                            // Without a login, the user is sent to DengLu and nothing is uploaded.
                            Intent i=new Intent(OneDayDetail.this,DengLu.class);
                            startActivity(i);
                            Toast.makeText(OneDayDetail.this,"登陆后才能上传数据！请登陆！",Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            }
            //为item中设置提醒时间赋值
            holder.onedaydetail_item_tixing_shijian.setText(tixingshijian);
            //为holder中的变量设置临时变量，供点击事件使用
            final TextView tempTixingShijian=holder.onedaydetail_item_tixing_shijian;
            //为item中设置提醒时间按钮添加点击事件
            holder.onedaydetail_item_tixing_btn.setOnClickListener(new View.OnClickListener() {
                // Stores which row and which label the result belongs to, because PickTime's
                // result arrives in onActivityResult without them.
                @Override
                public void onClick(View view) {
                    //设置当前要修改时间的id
                    whichId=id;
                    //设置要修改时间的控件
                    whichView=tempTixingShijian;
                    //跳转到时间提醒选择界面
                    Intent i=new Intent(OneDayDetail.this,PickTime.class);
                    // Request code 0 is the one case that onActivityResult handles.
                    startActivityForResult(i,0);
                }
            });
            return convertView;
        }
    }

    //判断当前用户是否登陆过
    private boolean isLogin(){
        // Login is judged by SessionNicheng alone: null or empty means logged out. The sync code
        // reads SessionUserID separately and sends it as it is.
        boolean flag=false;
        //获取preferences存储的用户信息
        SharedPreferences sp=getSharedPreferences("Session",MODE_PRIVATE);
        //获取用户昵称
        String SessionNicheng=sp.getString("SessionNicheng","");
        if(SessionNicheng==null||SessionNicheng.equals("")){//用户没有登陆
            flag=false;
        }else{//用户已登陆
            flag=true;
        }
        return flag;
    }

    //显示提交中加载框的方法
    private void showTijiaozhong() {
        //加载布局文件
        View contentView = LayoutInflater.from(this).inflate(R.layout.loading,null);
        //创建一个PopupWindow，指定宽度和高度
        loadingPop = new PopupWindow(contentView,ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT, true);
        //为popupWindow设置布局
        loadingPop.setContentView(contentView);
        //给这个过渡页面设置一个gif动画
        ImageView giv= (ImageView) contentView.findViewById(R.id.loading_iv);
        //将gif显示给
        Glide.with(this).load(R.drawable.loading).asGif().into(giv);
        //设置动画效果
        loadingPop.setAnimationStyle(R.style.loadingpopwindow_anim_style);
        //展示PopupWindow
        loadingPop.showAtLocation(detail_listview, Gravity.BOTTOM, 0, 0);
    }

    //列表中该id的数据设置为已上传
    private void biaojiYiTongbu(String id){
        // Matches by id rather than position because the menu sync rebuilds data before its
        // answers arrive. A row outside the loaded page changes nothing in the list, though its
        // database row was already updated.
        for(Map<String, Object> row:data){
            if(id.equals(row.get("id"))){
                row.put("isInCloud","yes");
            }
        }
        adapter.notifyDataSetChanged();
    }

    //一条同步返回，最后一条返回时关闭加载框
    private void tongbuFanhui(){
        // The pre-increment counts the current answer. With tongbuFlag at 3, answers raise
        // tongbuWancheng to 1, 2 and 3, and the third one closes the popup.
        if(++tongbuWancheng==tongbuFlag){
            closeTijiaozhong();
        }
    }

    //关闭提交中加载框的方法
    private void closeTijiaozhong() {
        // loadingPop is null until showTijiaozhong first runs. Each show creates a new popup and
        // overwrites the field, so this dismisses the most recent one.
        if(loadingPop!=null) {
            loadingPop.dismiss();
        }
    }

    //添加百度广告
    public void addBaiduAd(RelativeLayout relativeLayout){
        // Sets the ad keywords on every call, then builds a new AdView for the given container.
        // The latest view is kept in adView, and every listener callback is empty.
        AdSettings.setKey(new String[] { "baidu", "中国"});
        String adPlaceId = "YOUR_BAIDU_AD_PLACE_ID";
        adView = new AdView(this, adPlaceId);
        adView.setListener(new AdViewListener() {

            @Override
            public void onAdSwitch() {
            }

            @Override
            public void onAdShow(JSONObject arg0) {
            }

            @Override
            public void onAdReady(AdView arg0) {
            }

            @Override
            public void onAdFailed(String arg0) {
            }

            @Override
            public void onAdClose(JSONObject arg0) {
            }

            @Override
            public void onAdClick(JSONObject arg0) {
            }
        });
        relativeLayout.addView(adView);
    }

    /**
     * Only RESULT_OK for request 0 does anything. A cancelled pick leaves the label, the database
     * and any alarm unchanged.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        super.onActivityResult(requestCode, resultCode, dataIntent);

        if(resultCode == RESULT_OK){
            switch (requestCode){
                case 0:{
                    String tempShijian="";
                    String tempNeirong="";
                    // pickTime is shown at once in whichView and written with sqlEscapeString,
                    // which quotes it and escapes any single quote. isInCloud is set to no, so the
                    // row shows as unsynced and the next menu sync sends it again.
                    String pickTime=dataIntent.getStringExtra("pick_time");
                    //修改界面的显示时间
                    whichView.setText(pickTime);
                    //修改本地的提醒时间，并标记为未同步
                    String sql="update BeiWang set tixingshijian = "+DatabaseUtils.sqlEscapeString(pickTime)+",isInCloud = 'no' where id = "+whichId;
                    //更新某条数据
                    //获取数据库工具类的实例化对象
                    DbManager.getInstance(OneDayDetail.this);
                    //打开数据库
                    DbManager.open();
                    //获取数据库对象
                    DbManager.getInstance(OneDayDetail.this);
                    //执行更新操作
                    DbManager.zhixing(sql);
                    DbManager.getInstance(OneDayDetail.this);
                    //关闭数据库
                    DbManager.close();
                    // Scans data for whichId to update the shown reminder and to pick up shijian
                    // and neirong for the alarm. If that row is not loaded, tempShijian and
                    // tempNeirong stay empty strings.
                    for(int i=0;i<data.size();i++){
                        if(data.get(i).get("id").toString().equals(whichId)){
                            //修改备忘中的时间
                            data.get(i).put("tixingshijian",pickTime);
                            adapter.notifyDataSetChanged();
                            tempShijian=(String)data.get(i).get("shijian");
                            tempNeirong=(String)data.get(i).get("neirong");
                        }
                    }
                    //为此条备忘中的对应的时间添加定时闹钟
                    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    try {
                        // pickTime is parsed as yyyy-MM-dd HH:mm:ss. A parse failure skips the
                        // alarm, even though the database and the label have already changed.
                        Date tempDate = dateFormat.parse(pickTime);
                        // Formatting and parsing again gives the same time to the second; its
                        // getTime below is the trigger in milliseconds since the epoch.
                        Date tixingDate=dateFormat.parse(dateFormat.format(tempDate));
                        // Action and category are both set to the memo's creation time, so each
                        // memo gets its own PendingIntent. A new reminder for the same memo reuses
                        // that PendingIntent with the new extras (FLAG_UPDATE_CURRENT), and
                        // AlarmManager replaces the earlier alarm for it.
                        Intent intent = new Intent(this, NaoZhongReceiver.class);
                        // 唯一标识一个Intent
                        intent.setAction(tempShijian);
                        intent.setType(tempShijian);
                        intent.setData(Uri.EMPTY);
                        intent.addCategory(tempShijian);
                        intent.setClass(this, NaoZhongReceiver.class);
                        // The first ten characters of the formatted time are its yyyy-MM-dd part,
                        // sent as "date" together with the memo's neirong for NaoZhongReceiver.
                        intent.putExtra("date",dateFormat.format(tempDate).substring(0,10));
                        intent.putExtra("neirong",tempNeirong);
                        // The request code is 0 for every memo; the memo-specific action and
                        // category are what keep the PendingIntents apart.
                        PendingIntent pendingIntent = PendingIntent
                                .getBroadcast(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                        // 此处设置为RTC_WAKEUP，
                        // 到指定时间后，若设备处于休眠状态，则该类闹钟唤醒设备
                        am.set(AlarmManager.RTC_WAKEUP,// 闹钟类型
                                tixingDate.getTime(), // 提醒时间
                                pendingIntent); // 闹钟响应动作
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    }
}
