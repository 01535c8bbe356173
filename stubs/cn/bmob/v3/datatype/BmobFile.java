/*
 * Stand-in for the Bmob cloud SDK's file (see cn.bmob.v3.Bmob): an upload copies the file into the
 * cloud folder's files/, and its address names this machine (system property bmob.host, else
 * localhost).
 */
package cn.bmob.v3.datatype;

import cn.bmob.v3.Bmob;
import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.UploadFileListener;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.UUID;

public class BmobFile {
    private final File file;
    private String fileUrl;

    public BmobFile(File file) {
        this.file = file;
    }

    public void uploadblock(UploadFileListener listener) {
        if (!file.isFile()) {
            Bmob.later(() -> listener.done(new BmobException(9016, "file does not exist: " + file)));
            return;
        }
        String name = file.getName();
        String extension = name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.'));
        try {
            File copy = new File(Bmob.dir(), "files/" + UUID.randomUUID() + extension);
            copy.getParentFile().mkdirs();
            Files.copy(file.toPath(), copy.toPath());
            fileUrl = "http://" + System.getProperty("bmob.host", "localhost") + "/bmob/" + copy.getName();
        } catch (BmobException e) {
            Bmob.later(() -> listener.done(e));
            return;
        } catch (IOException e) {
            Bmob.later(() -> listener.done(new BmobException(9015, e.getMessage())));
            return;
        }
        // This stub reports progress only once, as 100, right before success, whereas the real SDK
        // calls onProgress repeatedly while an upload is running.
        Bmob.later(() -> {
            listener.onProgress(100);
            listener.done(null);
        });
    }

    public String getFileUrl() {
        return fileUrl;
    }
}
