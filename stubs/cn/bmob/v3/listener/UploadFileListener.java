/* Stand-in for the Bmob cloud SDK's upload callback (see cn.bmob.v3.Bmob). */
package cn.bmob.v3.listener;

import cn.bmob.v3.exception.BmobException;

public abstract class UploadFileListener {
    public abstract void done(BmobException e);

    public void onProgress(Integer value) {
    }
}
