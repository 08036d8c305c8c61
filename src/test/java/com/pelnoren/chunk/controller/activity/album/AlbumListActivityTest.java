package com.pelnoren.chunk.controller.activity.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.pelnoren.chunk.controller.album.local.LocalAlbumActivity;
import com.pelnoren.chunk.model.ablum.AlbumListInfo;
import com.pelnoren.party.AppStart;
import com.pelnoren.party.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

/** The album pickers list the phone's picture folders and photos from the media store. */
@RunWith(RobolectricTestRunner.class)
public class AlbumListActivityTest {

    /** The phone's gallery: one picture in DCIM/Camera. */
    private static void gallery() throws Exception {
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "DCIM/Camera");
        folder.mkdirs();
        File photo = new File(folder, "IMG_1.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(new byte[100]);
        }
        Robolectric.setupContentProvider(Gallery.class, MediaStore.AUTHORITY);
        Gallery.photo = photo;
    }

    @Test
    public void listsThePictureFolders() throws Exception {
        gallery();
        AlbumListActivity activity = Robolectric.buildActivity(AlbumListActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.listView);
        AppStart.waitFor(() -> list.getAdapter().getCount() > 0);

        assertEquals(1, list.getAdapter().getCount());
        assertEquals("Camera", ((AlbumListInfo) list.getAdapter().getItem(0)).name);
    }

    @Test
    public void familyCoverPickerShowsThePhotos() throws Exception {
        gallery();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_MEDIA_IMAGES);
        // the local album as the family's "create, cover, local album" opens it
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LocalAlbumActivity.class).putExtra("max", 1).putExtra("type", 15);
        LocalAlbumActivity album = Robolectric.buildActivity(LocalAlbumActivity.class, intent).setup().get();
        RecyclerView grid = album.findViewById(R.id.allRecyclerView);
        AppStart.waitFor(() -> grid.getChildCount() > 0);

        assertEquals(1, grid.getChildCount());
        assertTrue(grid.getHeight() > 0);
    }

    /** The media store's images table, holding the one picture. */
    public static class Gallery extends ContentProvider {
        static File photo;

        @Override public boolean onCreate() { return true; }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{photo.getPath(), photo.getName(), 1700000000L, "image/jpeg", photo.length(), 1L});
            return cursor;
        }

        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String s, String[] a) { return 0; }
        @Override public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
    }
}
