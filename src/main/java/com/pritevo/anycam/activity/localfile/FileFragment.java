/*
 * Shows one list of local files as a grid of thumbnails with names and optional check marks, for
 * one tab of LocalFileGridViewActivity. The activity passes the list through the "localfiles"
 * argument or refishdate, and both replace the list that the fragment and its adapter share. A tap
 * either toggles a file's check mark, while the activity's static enablecheck flag is set, or
 * opens the file: a png goes to an image viewer, anything else to GlnkVodSearchActivity. A long
 * press asks for confirmation, deletes the file from disk and the bitmap cache, then lets the
 * activity drop it from every tab's list.
 */
package com.pritevo.anycam.activity.localfile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.FileProvider;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.video.GlnkVodSearchActivity;
import com.pritevo.anycam.utils.saveBitmaptoPng;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileFragment extends Fragment {
    /**
     * Read and changed by the activity, which deletes the checked entries from disk; refishdate
     * keeps it the same list object as the adapter's copy.
     */
    public List<LocalFile> localFiles;
    private GridView gridview;
    private PictureAdapter adapter;
    private BitmapUtils bitmapUtils;

    @Override
    public void setArguments(Bundle bundle) {
        super.setArguments(bundle);
        // setArguments may run before onCreateView, when adapter is still null; the adapter is
        // then built from this list at the end of onCreateView.
        localFiles = (ArrayList<LocalFile>) bundle.getSerializable("localfiles");
        if (adapter != null) {
            adapter.notifyDataSetInvalidated();
        }

    }

    /**
     * Must only be called after onCreateView has built the adapter. Both references are pointed at
     * the new list so later removals show up in the grid.
     */
    public void refishdate(List<LocalFile> newlocalFiles) {
        this.localFiles = newlocalFiles;
        adapter.localFiles = localFiles;
        adapter.notifyDataSetInvalidated();

    }

    public void checkFile() {
        if (adapter != null) {
            adapter.notifyDataSetInvalidated();
        }
    }

    /**
     * Clears the check mark on every file in this tab and redraws.
     */
    public void checkAllFile() {
        for (LocalFile localFile : localFiles) {
            localFile.ischeck = false;
        }
        adapter.notifyDataSetInvalidated();

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout to use as dialog or embedded fragment
        View inflate = inflater.inflate(
                R.layout.layout_gridview_notile, container, false);
        gridview = (GridView) inflate.findViewById(R.id.gridview);

        bitmapUtils = new BitmapUtils(getActivity());


        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
                                    long arg3) {
                if (LocalFileGridViewActivity.enablecheck) {
                    // Toggles the mark, then has the activity redraw all three tabs so each one
                    // shows the new mark state.
                    localFiles.get(pos).setIscheck(!localFiles.get(pos).ischeck());
                    ((LocalFileGridViewActivity) getActivity()).checkFile();
                } else {
                    String filename = localFiles.get(pos).getFilename();
                    String extensionName = getExtensionName(filename);
                    // A name with no usable extension comes back unchanged from getExtensionName,
                    // so it fails this test and is opened as a video.
                    if (extensionName.equals("png")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        File file = new File(localFiles.get(pos).getPath());
                        Uri uri;
                        if (Build.VERSION.SDK_INT >= 24) {
                            uri = FileProvider.getUriForFile(getActivity(), getString(R.string.authority), file);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        } else {
                            uri = Uri.fromFile(file);
                        }
                        intent.setDataAndType(uri, "image/png");
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(getActivity(), GlnkVodSearchActivity.class);
                        intent.putExtra("localpath", localFiles.get(pos).getPath());
                        intent.putExtra("lordinglocal", true);
                        startActivity(intent);
                    }
                }
            }
        });

        gridview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int pos,
                                           long id) {
                new  AlertDialog.Builder(getActivity()).setTitle(R.string.dialog_system_tip).setMessage(R.string.dialog_delete_file)
                        .setPositiveButton(R.string.dialog_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Deletes from disk only when the list has entries; the file is
                                // then also removed from the lists the activity holds.
                                if (localFiles != null && localFiles.size() > 0) {
                                    File file = new File(localFiles.get(pos).getPath());
                                    Log.v("test", "f.getPath()" + file.getPath());
                                    // Drops the cached bitmap for this path so the deleted image
                                    // is not shown again from the cache.
                                    bitmapUtils.clearCache(localFiles.get(pos).getPath());
                                    file.delete();
                                }
                                LocalFile localFile = localFiles.get(pos);
                                ((LocalFileGridViewActivity) getActivity()).removerAllFile(localFile);
                            }
                        }).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                }).show();
                // Returning true consumes the long press so it does not also count as a normal
                // tap.
                return true;
            }
        });
        adapter = new PictureAdapter(localFiles);
        gridview.setAdapter(adapter);
        return inflate;
    }

    /**
     * Removes only the first entry whose file name matches and refreshes the grid; if none
     * matches, nothing changes.
     */
    public void removerAllFile(LocalFile localFile) {
        for (int i = 0; i < localFiles.size(); i++) {
            LocalFile localFile1 = localFiles.get(i);
            if (localFile1.getFilename().equals(localFile.getFilename())) {
                localFiles.remove(i);
                adapter.notifyDataSetChanged();
                return;
            }
        }
    }

    class PictureAdapter extends BaseAdapter {

        /**
         * Same list object as the fragment's localFiles after refishdate; getCount treats null as
         * an empty grid.
         */
        List<LocalFile> localFiles;

        public PictureAdapter(List<LocalFile> localFiles) {
            this.localFiles = localFiles;
        }

        @Override
        public int getCount() {
            return localFiles != null ? localFiles.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return localFiles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(getActivity(), R.layout.gridview_itemview, null);
                holder = new ViewHolder(convertView);
            }
            // The ViewHolder constructor stores itself as the view's tag, so this line works for
            // both newly inflated and recycled views.
            holder = (ViewHolder) convertView.getTag();
            LocalFile localFile = localFiles.get(position);
            if (localFile != null) {
                String filename = localFile.getFilename();
                String extensionName = getExtensionName(filename);
                if (extensionName.equals("png")) {
                    bitmapUtils.display(holder.pic, localFile.getPath());
                    holder.playImg.setVisibility(View.GONE);

                } else {
                    // For a video, a saved preview image is used when one exists for that name;
                    // otherwise BitmapUtils is given the video path itself.
                    String veidoFilesPic = saveBitmaptoPng.getVeidoFilesPic(filename);
                    if (veidoFilesPic == null) {
                        bitmapUtils.display(holder.pic, localFile.getPath());

                    } else {
                        bitmapUtils.display(holder.pic, veidoFilesPic);
                    }
                    holder.playImg.setVisibility(View.VISIBLE);
                }
                // The label is cut at the first dot, so "a.b.png" is shown as "a", while a name
                // with no dot is shown whole.
                if (filename.contains(".")) {
                    int indexOf = filename.indexOf(".");
                    String substring = filename.substring(0, indexOf);
                    holder.name.setText(substring);
                } else {
                    holder.name.setText(filename);
                }
                if (localFile.ischeck()) {
                    holder.ima_gou.setImageResource(R.drawable.gou);
                } else {
                    holder.ima_gou.setImageResource(R.drawable.solid_transparent);
                }
            }
            return convertView;
        }

        class ViewHolder {
            ImageView pic;
            ImageView ima_gou;
            ImageView playImg;
            TextView name;

            public ViewHolder(View convertView) {
                this.pic = (ImageView) convertView.findViewById(R.id.ItemImage);
                this.ima_gou = (ImageView) convertView.findViewById(R.id.ima_gou);
                this.playImg = (ImageView) convertView.findViewById(R.id.ItemImage_play);
                this.name = (TextView) convertView.findViewById(R.id.ItemText);
                convertView.setTag(this);
            }
        }
    }

    /**
     * 获取后缀名
     */
    public static String getExtensionName(String filename) {
        // Returns the text after the last dot, e.g. "clip.mp4" gives "mp4". A name with no dot
        // ("clip") or ending in a dot ("clip.") comes back unchanged, and null or "" is returned
        // as is.
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length() - 1))) {
                return filename.substring(dot + 1);
            }
        }
        return filename;
    }

    /**
     * 获取文件名
     */
    public static String getFileNameNoEx(String filename) {
        // Returns the text before the last dot, e.g. "a.b.png" gives "a.b" and "clip." gives
        // "clip"; with no dot, or for null or "", the input is returned unchanged.
        if ((filename != null) && (filename.length() > 0)) {
            int dot = filename.lastIndexOf('.');
            if ((dot > -1) && (dot < (filename.length()))) {
                return filename.substring(0, dot);
            }
        }
        return filename;
    }
}
