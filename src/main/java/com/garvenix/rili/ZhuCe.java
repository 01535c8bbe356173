/*
 * Registration screen that collects an account, a password typed twice and a nickname. Checks run
 * in a fixed order (account format, password format, password match, nickname), and only the first
 * failure is reported in a toast. When all pass, a UserInfo is saved to Bmob asynchronously. On
 * success the callback stores the new object id and nickname in the "Session" preferences, sets
 * RESULT_OK and finishes, so a caller that started this screen for a result can see the outcome.
 * Cancel finishes with no result set.
 */
package com.garvenix.rili;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.SaveListener;

import com.garvenix.rili.bmob.UserInfo;
import com.garvenix.rili.yanzheng.YanZheng;

public class ZhuCe extends AppCompatActivity implements View.OnClickListener{
    EditText rili_zhuce_zhanghao_edit;//帐号
    EditText rili_zhuce_mima_edit;//密码1
    EditText rili_zhuce_mima2_edit;//密码2
    EditText rili_zhuce_nicheng;//昵称
    Button rili_zhuce_btn_cancel;
    Button rili_zhuce_btn_zhuce;
    /**
     * Hold the trimmed inputs of the most recent register click; they start empty.
     */
    String zhanghao = "";
    String mima = "";
    String mima2 = "";
    String nicheng = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_zhu_ce);

        // Bmob must be initialised before the save in onClick can reach the service.
        Bmob.initialize(this,"YOUR_BMOB_APP_ID");
        getSupportActionBar().hide();
        rili_zhuce_zhanghao_edit = (EditText)findViewById(R.id.rili_zhuce_zhanghao_edit);
        rili_zhuce_mima_edit =(EditText)findViewById(R.id.rili_zhuce_mima_edit);

        rili_zhuce_mima2_edit =(EditText)findViewById(R.id.rili_zhuce_mima2_edit);
        rili_zhuce_nicheng = (EditText)findViewById(R.id.rili_zhuce_nicheng);

        rili_zhuce_btn_cancel = (Button)findViewById(R.id.rili_zhuce_btn_cancel);
        rili_zhuce_btn_cancel.setOnClickListener(this);
        rili_zhuce_btn_zhuce = (Button)findViewById(R.id.rili_zhuce_btn_zhuce);
        rili_zhuce_btn_zhuce.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.rili_zhuce_btn_cancel:
                finish();
                break;
            case R.id.rili_zhuce_btn_zhuce:
                // Trimming means surrounding spaces neither fail validation nor get stored.
                zhanghao =rili_zhuce_zhanghao_edit.getText().toString().trim();
                mima=rili_zhuce_mima_edit.getText().toString().trim();
                mima2=rili_zhuce_mima2_edit.getText().toString().trim();
                nicheng=rili_zhuce_nicheng.getText().toString().trim();


                // Nested checks: a later rule runs only when every earlier one passed.
                if(YanZheng.getInstance().zhanghao(zhanghao)){//帐号格式有效
                    if(YanZheng.getInstance().mima(mima)){//第一次输入的密码格式有效

                        // Compared after trimming, so inputs differing only in outer spaces count
                        // as equal. mima2 needs no separate format check because it must equal an
                        // already valid mima.
                        if(mima.equals(mima2)) {//两次输入的密码相同
                            if (YanZheng.getInstance().nicheng(nicheng)) {//检测昵称
                                // Declared final so the asynchronous callback can read the object
                                // id that save assigns.
                                final UserInfo ui = new UserInfo();
                                ui.setZhanghao(zhanghao);
                                ui.setMima(mima);
                                ui.setNicheng(nicheng);
                                // save returns at once; done runs later, with e null on success.
                                ui.save(new SaveListener<String>() {
                                    @Override
                                    public void done(String s, BmobException e) {
                                        if (e == null) {
                                            Toast.makeText(ZhuCe.this, "登录成功！", Toast.LENGTH_SHORT).show();
                                            SharedPreferences sp = getSharedPreferences("Session", MODE_PRIVATE);
                                            SharedPreferences.Editor editor = sp.edit();
                                            // The object id is filled in by a successful save and
                                            // serves as the session's user id.
                                            editor.putString("SessionUserID",ui.getObjectId());
                                            editor.putString("SessionNicheng",nicheng);
                                            // commit writes synchronously, so the session is
                                            // stored before the result is returned.
                                            editor.commit();
                                            ZhuCe.this.setResult(RESULT_OK);
                                            finish();
                                        } else {
                                            // On failure the screen stays open, and the toast
                                            // shows the service's message and error code.
                                            Toast.makeText(ZhuCe.this, "查询失败：" + e.getMessage() + "," + e.getErrorCode(), Toast.LENGTH_SHORT).show();
                                        }
                                    }
                                });
                            } else {
                                // Reached only when account and both passwords already passed.
                                Toast.makeText(this, "昵称为空或者格式不正确，请重新填写！", Toast.LENGTH_SHORT).show();
                            }
                        }else{
                            Toast.makeText(this, "两次密码输入不一致，请重新填写！", Toast.LENGTH_SHORT).show();
                        }
                    }else {
                        Toast.makeText(this, "密码为空或者格式不正确，请重新填写！", Toast.LENGTH_SHORT).show();
                    }
                }else{
                    Toast.makeText(this, "帐号为空或者格式不正确，请重新填写！", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
