/*
 * Login screen: once local format checks pass, it queries Bmob for a UserInfo row matching both
 * account and password. It stores that row's object id and nickname in the private "Session"
 * preferences and returns RESULT_OK to its caller. The register button opens ZhuCe for a result,
 * and a RESULT_OK from there is passed straight back, so callers see a successful registration the
 * same way as a login. Cancel just finishes, leaving the default canceled result.
 */
package com.garvenix.rili;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.FindListener;

import com.garvenix.rili.bmob.UserInfo;
import com.garvenix.rili.yanzheng.YanZheng;

import java.util.List;

public class DengLu extends AppCompatActivity implements View.OnClickListener {
    EditText rili_denglu_zhanghao_edit;
    EditText rili_denglu_mima_edit;
    Button rili_denglu_btn_cancel;
    Button rili_denglu_btn_login;
    Button rili_denglu_btn_zhuce;
    /**
     * Holds the trimmed input from the last login tap; it stays empty until then.
     */
    String zhanghao="";
    String mima="";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deng_lu);

        // Bmob has to be initialized here, before any BmobQuery in onClick runs.
        Bmob.initialize(this, "YOUR_BMOB_APP_ID");
        getSupportActionBar().hide();

        rili_denglu_zhanghao_edit = (EditText) findViewById(R.id.rili_denglu_zhanghao_edit);
        rili_denglu_mima_edit = (EditText) findViewById(R.id.rili_denglu_mima_edit);

        rili_denglu_btn_cancel = (Button) findViewById(R.id.rili_denglu_btn_cancel);
        rili_denglu_btn_cancel.setOnClickListener(this);
        rili_denglu_btn_login = (Button) findViewById(R.id.rili_denglu_btn_login);
        rili_denglu_btn_login.setOnClickListener(this);
        rili_denglu_btn_zhuce = (Button) findViewById(R.id.rili_denglu_btn_zhuce);
        rili_denglu_btn_zhuce.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rili_denglu_btn_cancel:
                finish();
                break;
            case R.id.rili_denglu_btn_login:
                zhanghao = rili_denglu_zhanghao_edit.getText().toString().trim();
                mima = rili_denglu_mima_edit.getText().toString().trim();
                // Both checks gate the network query, so a value that fails them never reaches
                // Bmob. The account is checked first, so when both are invalid only the account
                // toast shows.
                if (YanZheng.getInstance().zhanghao(zhanghao)) {
                    if (YanZheng.getInstance().mima(mima)) {
                        BmobQuery<UserInfo> checkUser = new BmobQuery<UserInfo>();
                        // The two equality conditions are combined, so only a row whose zhanghao
                        // and mima both equal the trimmed input comes back.
                        checkUser.addWhereEqualTo("zhanghao", zhanghao);
                        checkUser.addWhereEqualTo("mima", mima);
                        checkUser.findObjects(new FindListener<UserInfo>() {
                            @Override
                            public void done(List<UserInfo> list, BmobException e) {
                                // done runs when the query completes. A null exception with an
                                // empty list means no match, while a non-null exception is shown
                                // with its message and error code.
                                if (e == null){
                                    if (list.size() > 0) {
                                        Toast.makeText(DengLu.this, "登录成功！", Toast.LENGTH_SHORT).show();
                                        //将登录成功的帐号信息存在本地，session为本次登录唯一标识
                                        SharedPreferences sp =getSharedPreferences("Session",Context.MODE_PRIVATE);
                                        SharedPreferences.Editor editor=sp.edit();
                                        // If several rows match, only the first one is stored.
                                        editor.putString("SessionUserID",list.get(0).getObjectId());
                                        editor.putString("SessionNicheng",list.get(0).getNicheng());
                                        // commit writes synchronously, so the session keys are
                                        // saved before the result goes back and the activity
                                        // finishes.
                                        editor.commit();
                                        DengLu.this.setResult(RESULT_OK);
                                        finish();
                                    }
                                    else
                                        Toast.makeText(DengLu.this, "登录失败，帐号或密码错误，请重新填写！", Toast.LENGTH_SHORT).show();
                                }else
                                    Toast.makeText(DengLu.this,"查询失败："+e.getMessage()+","+e.getErrorCode(),Toast.LENGTH_SHORT).show();
                            }
                        });

                    } else {
                        Toast.makeText(this, "密码为空或者格式不正确，请重新填写！", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(this, "帐号为空或者格式不正确，请重新填写！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.rili_denglu_btn_zhuce:
                Intent i = new Intent(this, ZhuCe.class);
                // Request code 0 is the one onActivityResult checks for.
                startActivityForResult(i,0);
                break;
            default:
                break;
        }
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result, such as the user backing out of ZhuCe, leaves this screen open.
        if(resultCode == RESULT_OK&&requestCode == 0){
            setResult(RESULT_OK);
            finish();
        }
    }
}
