/*
 * Shows the app's local photos and videos in three tabs, recent, video and photo, each a
 * FileFragment over its own list built from saveBitmaptoPng. In onCreate the files are scanned on
 * a background thread, then the three lists and the ViewPager are built on the UI thread. The
 * pager adapter hands each new fragment its list and stores it in fragment1 to fragment3, which
 * the activity later uses to push refreshed lists, clear check marks or redraw. The static
 * enablecheck flag is the edit mode that FileFragment reads on a tap. Deletions either rescan the
 * storage (delete button, onResume) or remove the matching name from all three lists (long press).
 */
package com.pritevo.anycam.activity.localfile;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.astuetz.viewpager.extensions.sample.PagerSlidingTabStrip;
import com.pritevo.anycam.R;
import com.pritevo.anycam.activity.BaseActivity;
import com.pritevo.anycam.handle.TitleBarHandler;
import com.pritevo.anycam.utils.saveBitmaptoPng;
import com.pritevo.anycam.views.TitleBarView;
import com.lidroid.xutils.BitmapUtils;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.List;

public class LocalFileGridViewActivity extends BaseActivity {

    private PagerSlidingTabStrip tabs;
    private ViewPager pager;
    private String[] TITLES;
    /**
     * Stay null until the pager creates or restores the matching tab; each use checks for null.
     */
    private FileFragment fragment1, fragment2, fragment3;
    private MyPagerAdapter adapter;
    private List<LocalFile> localFiles;
    private ArrayList<LocalFile> filein7Day;
    private ArrayList<LocalFile> vedioFiles;
    private ArrayList<LocalFile> picFile;
    private TitleBarView titlebar;
    public static final String LOCALFILES = "localfiles";


    private BitmapUtils bitmapUtils;
    /**
     * Static so FileFragment can read it without a reference to the activity; reset in onCreate
     * because a static value outlives the activity instance.
     */
    public static boolean enablecheck = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_localfile_activity);
        enablecheck = false;

        final View btn_delete = findViewById(R.id.btn_delete);

        titlebar = (TitleBarView) findViewById(R.id.titlebar);
        titlebar.setTitle(R.string.title_localfile);

        titlebar.setRightText(getString(R.string.edit));
        bitmapUtils = new BitmapUtils(this);

        // Leaves edit mode, deletes every checked file in all three tabs, then rescans so the
        // lists match what is on disk.
        btn_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enablecheck = false;
                btn_delete.setVisibility(View.GONE);
                titlebar.setRightText(getString(R.string.edit));

                deleteAllCheckFile();
            }
        });


        titlebar.setTitleBarClickListener(new TitleBarHandler() {

            @Override
            public void ClickRight() {
                // In edit mode the right button cancels: marks are cleared and the delete button
                // is hidden. Otherwise it enters edit mode and shows the delete button.
                if (enablecheck) {
                    checkAllFile();
                    enablecheck = false;
                    btn_delete.setVisibility(View.GONE);
                    titlebar.setRightText(getString(R.string.edit));
                } else {
                    btn_delete.setVisibility(View.VISIBLE);
                    enablecheck = true;
                    titlebar.setRightText(getString(R.string.device_433_leanr_cancel));
                }
            }

            @Override
            public void ClickLeft() {
                finish();
            }
        });

        // The order here is the tab order, and the pager adapter matches these exact strings to
        // decide which list each tab shows.
        TITLES = new String[]{getString(R.string.recently_file), getString(R.string.video), getString(R.string.photo)};
        new Thread() {
            public void run() {
                super.run();
                // The scan runs off the UI thread; a null result shows the insert-storage toast,
                // and the UI pass below still runs afterwards.
                localFiles = saveBitmaptoPng.getLocalFile(LocalFileGridViewActivity.this);
                if (localFiles == null) {
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(LocalFileGridViewActivity.this,
                                    R.string.insert_Sdcard, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                runOnUiThread(new Runnable() {
                    public void run() {
                        picFile = saveBitmaptoPng.getPicFile(localFiles);
                        vedioFiles = saveBitmaptoPng.getVedioFiles();
                        try {
                            filein7Day = saveBitmaptoPng.getFilein7Day(localFiles);
                        } catch (ParseException e) {
                            e.printStackTrace();
                        }


                        tabs = (PagerSlidingTabStrip) findViewById(R.id.localfile_tabs);
                        pager = (ViewPager) findViewById(R.id.noscroll_pager);
                        adapter = new MyPagerAdapter(getSupportFragmentManager(), TITLES);
                        pager.setAdapter(adapter);
                        // The pager and tab strip are created only here, after the first scan, so
                        // no fragment exists before the lists are built.
                        pager.requestDisallowInterceptTouchEvent(true);
                        tabs.setIndicatorColor(getResources().getColor(R.color.indicator_color_2));
                        tabs.setViewPager(pager);

                    }
                });
            }
        }.start();


    }

    /**
     * A file that is checked in more than one list is deleted once for each; the later File.delete
     * calls simply return false.
     */
    private void deleteAllCheckFile() {
        if (fragment1 != null) {
            List<LocalFile> localFiles = fragment1.localFiles;
            deleteFragmenfile(localFiles);
        }

        if (fragment2 != null) {
            List<LocalFile> localFiles = fragment2.localFiles;
            deleteFragmenfile(localFiles);
        }

        if (fragment3 != null) {
            List<LocalFile> localFiles = fragment3.localFiles;
            deleteFragmenfile(localFiles);

        }

       refishAlldate();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rescans on every resume so the tabs reflect changes made while the activity was away; on
        // the first resume the fragments are usually still null and are skipped.
        refishAlldate();
    }

    private void refishAlldate() {
        localFiles = saveBitmaptoPng.getLocalFile(LocalFileGridViewActivity.this);

        picFile = saveBitmaptoPng.getPicFile(localFiles);
        vedioFiles = saveBitmaptoPng.getVedioFiles();
        try {
            filein7Day = saveBitmaptoPng.getFilein7Day(localFiles);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (fragment1 != null) {
            fragment1.refishdate(filein7Day);
        }
        if (fragment2 != null) {
            fragment2.refishdate(vedioFiles);
        }
        if (fragment3 != null) {
            fragment3.refishdate(picFile);
        }
    }

    /**
     * Each fragment's checkAllFile clears the marks, so this leaves no file checked in any tab.
     */
    private void checkAllFile() {
        if(fragment1 != null){
            fragment1.checkAllFile();
        }
        if(fragment2 != null){
            fragment2.checkAllFile();

        }
        if(fragment3 != null){
            fragment3.checkAllFile();

        }
    }

    /**
     * Removes the checked files from disk and from the bitmap cache only; the lists keep their
     * entries until refishAlldate rescans.
     */
    private void deleteFragmenfile(List<LocalFile> localFiles) {
        if (localFiles != null) {
            for (LocalFile localFile : localFiles) {
                if (localFile.ischeck) {
                    File f = new File(localFile.getPath());

                    Log.v("test", "f.getPath()" + f.getPath());
                    bitmapUtils.clearCache(localFile.getPath());
                    f.delete();
                }

            }
        }
    }

    @Override
    protected void initListener() {


    }


    public class MyPagerAdapter extends FragmentPagerAdapter {
        private String[] TITLES_GET;

        public MyPagerAdapter(FragmentManager fm, String[] tITLES2) {
            super(fm);
            this.TITLES_GET = tITLES2;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            Log.v("test", TITLES_GET[position]);
            return TITLES_GET[position];
        }


        @Override
        public Object instantiateItem(ViewGroup vg, int position) {

            Object item = super.instantiateItem(vg, position);
            // The tab is identified by its title, matching getItem, so the fragment field is set
            // even when the FragmentManager returns an existing fragment.
            String choice = TITLES_GET[position];
            if (choice.equals(getString(R.string.recently_file))) {
                fragment1 = (FileFragment) item;
            } else if (choice.equals(getString(R.string.video))) {
                fragment2 = (FileFragment) item;
            } else if (choice.equals(getString(R.string.photo))) {
                fragment3 = (FileFragment) item;
            }
            return item;
        }

        @Override
        public Parcelable saveState() {
            // No pager state is saved for later restore.
            return null;
        }

        @Override
        public int getCount() {
            return TITLES_GET.length;
        }

        @Override
        public Fragment getItem(int position) {
            // Tabs are matched by title text, so the order of TITLES decides which list each tab
            // gets. instantiateItem also assigns the fragment fields when the pager restores an
            // existing fragment without calling getItem.
            String choice = TITLES_GET[position];
            Fragment fragment = null;
            Bundle bundle = new Bundle();

            if (choice.equals(getString(R.string.recently_file))) {
                fragment1 = new FileFragment();
                bundle.putSerializable(LOCALFILES, filein7Day);
                fragment1.setArguments(bundle);
                fragment = fragment1;

            } else if (choice.equals(getString(R.string.video))) {
                fragment2 = new FileFragment();
                bundle.putSerializable(LOCALFILES, vedioFiles);
                fragment2.setArguments(bundle);
                fragment = fragment2;

            } else if (choice.equals(getString(R.string.photo))) {
                fragment3 = new FileFragment();

                bundle.putSerializable(LOCALFILES, picFile);
                fragment3.setArguments(bundle);
                fragment = fragment3;

            }
            return fragment;
        }


    }

    /**
     * Drops the first entry with the same file name from each of the three lists and refreshes the
     * matching fragment. For example, deleting a recent photo removes it from both filein7Day and
     * picFile, so both tabs update.
     */
    public void removerAllFile(LocalFile localFile) {

        if (filein7Day != null) {
            for (int i = 0; i < filein7Day.size(); i++) {
                LocalFile localFile1 = filein7Day.get(i);
                if (localFile1.getFilename().equals(localFile.getFilename())) {
                    filein7Day.remove(i);
                    if (fragment1 != null) {
                        fragment1.refishdate(filein7Day);
                    }
                    break;
                }
            }
        }
        if (vedioFiles != null) {
            for (int i = 0; i < vedioFiles.size(); i++) {
                LocalFile localFile1 = vedioFiles.get(i);
                if (localFile1.getFilename().equals(localFile.getFilename())) {
                    vedioFiles.remove(i);
                    if (fragment2 != null) {
                        fragment2.refishdate(vedioFiles);
                    }
                    break;
                }
            }
        }
        if (picFile != null) {
            for (int i = 0; i < picFile.size(); i++) {
                LocalFile localFile1 = picFile.get(i);
                if (localFile1.getFilename().equals(localFile.getFilename())) {
                    picFile.remove(i);
                    if (fragment3 != null) {
                        fragment3.refishdate(picFile);
                    }
                    break;
                }
            }
        }
    }

    /**
     * Redraws all tabs so a check mark toggled in one tab shows in every tab.
     */
    public void checkFile() {
        if (fragment1 != null) {
            fragment1.checkFile();
        }
        if (fragment2 != null) {
            fragment2.checkFile();
        }
        if (fragment3 != null) {
            fragment3.checkFile();
        }
    }
}
