package asyncTasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;
import android.widget.Toast;

import com.dropbox.core.DbxException;
import com.dropbox.core.v2.DbxClientV2;
import com.dropbox.core.v2.files.FileMetadata;
import com.dropbox.core.v2.files.WriteMode;
import com.telritix.tinis.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Uploads one local file to a Dropbox account, as remote_folder + "/" + the file's name ("" puts
 * it in the root). overwrite replaces a file already at that path; otherwise autorename stores it
 * under a free name such as "photo (1).jpg", and without either a taken path fails. A failed upload
 * is tried again up to retries more times; when all fail, a toast names the file.
 */
public class UploadToDropboxTask extends AsyncTask<Object, Object, FileMetadata> {

    private DbxClientV2 dbxClient;
    private File file;
    private Context context;
    private boolean overwrite;
    private boolean autorename;
    private int retries;
    private String remote_folder;

    public UploadToDropboxTask(DbxClientV2 dbxClient, File file, Context context, boolean overwrite, boolean autorename, int retries, String remote_folder) {
        this.dbxClient = dbxClient;
        this.file = file;
        this.context = context;
        this.overwrite = overwrite;
        this.autorename = autorename;
        this.retries = retries;
        this.remote_folder = remote_folder;
    }

    @Override
    protected FileMetadata doInBackground(Object... params) {
        String remote_path = remote_folder + "/" + file.getName();
        for (int attempt = 0; attempt <= retries; attempt++) {
            try {
                InputStream inputStream = new FileInputStream(file);
                try {
                    return dbxClient.files().uploadBuilder(remote_path)
                            .withMode(overwrite ? WriteMode.OVERWRITE : WriteMode.ADD)
                            .withAutorename(autorename)
                            .uploadAndFinish(inputStream);
                } finally {
                    inputStream.close();
                }
            } catch (DbxException e) {
                Log.i("DROPBOX_UPLOAD", "failed: " + remote_path + " " + e.getMessage());
            } catch (IOException e) {
                Log.i("DROPBOX_UPLOAD", "failed: " + remote_path + " " + e.getMessage());
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(FileMetadata result) {
        super.onPostExecute(result);
        if (result != null) {
            Log.i("DROPBOX_UPLOAD", "uploaded: " + result.getPathDisplay() + " (" + result.getSize() + " bytes)");
        } else {
            Toast.makeText(context, context.getString(R.string.dropbox_upload_failed, file.getName()), Toast.LENGTH_LONG).show();
        }
    }
}
