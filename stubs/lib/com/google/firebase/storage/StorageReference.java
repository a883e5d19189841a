// Stand-in for Firebase Storage's StorageReference, which can't be had here: a cloud service with no server here; a reference is a local file.
package com.google.firebase.storage;

import android.net.Uri;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.FirebaseApp;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

public class StorageReference {
    private final File file;

    StorageReference(File file) {
        this.file = file;
    }

    public StorageReference child(String path) {
        return new StorageReference(new File(file, path));
    }

    public UploadTask putFile(Uri uri) {
        TaskCompletionSource<UploadTask.TaskSnapshot> t = new TaskCompletionSource<>();
        // The copy finishes before this returns, while Firebase uploads in the background.
        try (InputStream in = FirebaseApp.getInstance().getApplicationContext().getContentResolver().openInputStream(uri)) {
            if (in == null) throw new FileNotFoundException(uri.toString());
            file.getParentFile().mkdirs();
            Files.copy(in, file.toPath(), StandardCopyOption.REPLACE_EXISTING);
            t.setResult(new UploadTask.TaskSnapshot());
        } catch (Exception e) {
            t.setException(e);
        }
        return new UploadTask(t.getTask());
    }

    public Task<Uri> getDownloadUrl() {
        // The URL is a file: Uri, not an https link as from Firebase.
        return file.isFile() ? Tasks.forResult(Uri.fromFile(file)) : Tasks.forException(new FileNotFoundException("Object does not exist at location: " + file));
    }
}
