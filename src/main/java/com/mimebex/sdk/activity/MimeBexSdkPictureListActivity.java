/*
 * Queries the device's pictures into a three-column grid once read permission is held, asking for
 * it first if needed. Taps toggle paths in selectedPaths, which the adapter reads to draw marks;
 * done returns them as a string list and finishes.
 */
package com.mimebex.sdk.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.mimebex.sdk.base.list.PictureListAdapter;
import com.mimebex.sdk.base.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Picks pictures on the device: a tap marks or unmarks one; done answers the marked paths as
 * the "data" extra.
 */
public class MimeBexSdkPictureListActivity extends MimeBexSdkBaseActivity {
    /**
     * From API 33 image reading needs READ_MEDIA_IMAGES; older versions use READ_EXTERNAL_STORAGE.
     */
    static final String PERMISSION = Build.VERSION.SDK_INT >= 33 ? "android.permission.READ_MEDIA_IMAGES"
            : Manifest.permission.READ_EXTERNAL_STORAGE;

    /**
     * Public so the adapter can check marks. A LinkedHashSet keeps paths unique and in tap order,
     * which is the order returned.
     */
    public Set<String> selectedPaths = new LinkedHashSet<String>();
    List<String> paths = new ArrayList<String>();
    PictureListAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourceUtils.getResourceId("layout", "mimebex_picture_list"));
        initHead(true, null, false, getString(ResourceUtils.getResourceId("string", "mimebex_picture_title")));
        adapter = new PictureListAdapter(this, paths, 3, null);
        adapter.setOnItemClickListener(new PictureListAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, String path) {
                // remove returns false only when the path was not marked, so one tap marks and the
                // next unmarks. For example, tapping A, B, then A again leaves {B}.
                if (!selectedPaths.remove(path)) {
                    selectedPaths.add(path);
                }
                // A full refresh redraws every cell's mark, not only the tapped one.
                adapter.notifyDataSetChanged();
            }
        });
        RecyclerView grid = (RecyclerView) findViewById(ResourceUtils.getResourceId("id", "mimebex_picture_list_grid"));
        grid.setLayoutManager(new GridLayoutManager(this, 3));
        grid.setAdapter(adapter);
        findViewById(ResourceUtils.getResourceId("id", "mimebex_picture_list_done")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // putStringArrayListExtra needs an ArrayList, hence the copy of the set.
                setResult(RESULT_OK, new Intent().putStringArrayListExtra("data", new ArrayList<String>(selectedPaths)));
                finish();
            }
        });
        if (checkSelfPermission(PERMISSION) == PackageManager.PERMISSION_GRANTED) {
            load();
        } else {
            // The grid stays empty until the permission result arrives.
            requestPermissions(new String[]{PERMISSION}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Request code 1 is the only request made here, so it is not checked. If permission is
        // denied or the result is empty, nothing loads and the grid stays empty.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            load();
        }
    }

    /** The device's pictures, newest first. */
    void load() {
        // Reads only the DATA column, the file path, sorted by DATE_ADDED descending.
        Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
        // The query can return null, for example with no media provider; then the list stays empty
        // but still refreshes.
        if (cursor != null) {
            while (cursor.moveToNext()) {
                paths.add(cursor.getString(0));
            }
            cursor.close();
        }
        adapter.notifyDataSetChanged();
    }
}
