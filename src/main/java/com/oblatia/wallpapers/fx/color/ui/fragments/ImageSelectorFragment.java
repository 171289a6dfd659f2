/*
 * Hosts the image picker: a paged header with three tabs (recent images, the user's images,
 * downloads) and an ad banner below. The image URI arrives as the "data" argument and is passed on
 * to the my-images tab. An optional "dst" path decides whether the download tab opens on a
 * matching download or the local tab is shown. Other code can move the pager through setImageUri
 * or selectPage, and back presses go to whichever tab is current. The banner follows the
 * fragment's pause, resume and view-destroy calls.
 */
package com.oblatia.wallpapers.fx.color.ui.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.io.File;
import java.util.ArrayList;

import com.oblatia.wallpapers.fx.color.free.R;

import tiny.lib.misc.app.ExFragment;
import tiny.lib.misc.app.view.ViewPagerHeader;

import unnamed.AdBanner;
import unnamed.BackPressHandler;
import unnamed.DownloadLookup;
import unnamed.Downloader;
import unnamed.ImageRepository;
import unnamed.InjectLayout;
import unnamed.InjectView;
import unnamed.TabsPagerAdapter;

@InjectLayout(value = "R.layout.image_selector_fragment")
public class ImageSelectorFragment extends ExFragment implements BackPressHandler {

    private Uri imageUri;
    private String destPath;

    @InjectView(value = "R.id.header")
    private ViewPagerHeader pageHeader;

    @InjectView(value = "R.id.pager")
    private ViewPager pager;

    private TabsPagerAdapter pagerAdapter;

    @InjectView(value = "R.id.ad_container")
    private ViewGroup adContainer;
    private AdBanner adBanner;

    public static Bundle createArguments(Uri imageUri) {
        Bundle args = new Bundle();
        // Only "data" is set here; the "dst" path that onCreate reads has to be added to the
        // bundle by the caller.
        args.putParcelable("data", imageUri);
        return args;
    }

    /**
     * Arguments for the selector opened by this intent: its data is the current image.
     */
    public static Bundle createArgs(Intent intent) {
        // A null intent gives a bundle whose "data" is null.
        return createArguments(intent != null ? intent.getData() : null);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // After recreation only the URI comes back from saved state; destPath is not saved, so it
        // stays null and onViewCreated selects the local tab.
        if (savedInstanceState != null) {
            imageUri = savedInstanceState.getParcelable("data");
        } else {
            imageUri = getArguments().getParcelable("data");
            destPath = getArguments().getString("dst");
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putParcelable("data", imageUri);
    }

    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);

        final int bg = 0xff202020;
        int textCol = 0xffcccccc;
        int textInactive = 0xff666666;
        pageHeader.setBackgroundColor(bg);
        pageHeader.setActiveTextColor(textCol);
        pageHeader.setInActiveTextColor(textInactive);
        pageHeader.setTopShadowVisible(false);
        pageHeader.setTabColor(0xff444444);

        // The recent list is read once here and handed to the recent tab as its arguments.
        ArrayList<String> recentItems = ImageRepository.getInstance().getRecentImages();

        // Tabs are added in this order, and selectPage uses index 1 for the local tab and index 2
        // for the download tab.
        pagerAdapter = new TabsPagerAdapter(getActivity(), pager, pageHeader);
        pagerAdapter.addTab(RecentImagesFragment.class, RecentImagesFragment.createArguments(recentItems), R.string.tab_recent);
        pagerAdapter.addTab(MyImagesFragment.class, MyImagesFragment.createArguments(imageUri), R.string.tab_my_images);
        pagerAdapter.addTab(RemoteImagesFragment.class, null, R.string.tab_download);

        pager.setAdapter(pagerAdapter);
        if (destPath != null) {
            // A download that matches destPath selects the download tab; otherwise selectPage
            // falls back to the local tab. The pager makes its pages at its first layout, so
            // the page is selected after it.
            final File dest = new File(destPath);
            pager.post(new Runnable() {
                @Override
                public void run() {
                    selectPage(DownloadLookup.findByFile(dest));
                }
            });
        } else {
            // With no destination path, the second tab (the user's images) is selected.
            pager.setCurrentItem(1);
        }

        // A new banner is made for each view and destroyed in onDestroyView.
        adBanner = new AdBanner(getActivity(), pager, null);
        adBanner.setBannerId(R.string.ad_image_selector_banner_id, 0).attachTo(adContainer);
    }

    @Override
    public void onPause() {
        super.onPause();
        adBanner.pause();
    }

    @Override
    public void onResume() {
        adBanner.resume();
        adBanner.refresh(false);
        super.onResume();
    }

    @Override
    public void onDestroyView() {
        adBanner.destroy();
        super.onDestroyView();
    }

    /**
     * Shows the image at uri: a downloaded catalogue image opens from the download page.
     */
    public final void setImageUri(Uri uri) {
        selectPage(uri != null && uri.getPath() != null ? DownloadLookup.findByFile(new File(uri.getPath())) : null);
    }

    public final void selectPage(Downloader.Status download) {
        // Does nothing until the pager has been injected.
        if (pager != null) {
            // Only a non-null status that reports itself remote switches to the download tab; a
            // local file or a null lookup falls back to index 1.
            if (download != null && download.isRemote()) {
                pager.setCurrentItem(2);
                // instanceof is also false for null, so openImage gets the download's URL and file
                // only when the download tab's fragment is available.
                Fragment f = pagerAdapter.getFragment(2);
                if (f instanceof RemoteImagesFragment) {
                    RemoteImagesFragment rf = (RemoteImagesFragment) f;
                    rf.openImage(download.url, download.file);
                }
            } else {
                pager.setCurrentItem(1);
            }
        }
    }

    @Override
    public final boolean handleBackPressed() {
        // Returns false when the current page's fragment is absent or cannot handle back presses.
        Fragment f = pagerAdapter.getFragment(pager.getCurrentItem());
        return (f instanceof BackPressHandler) ? ((BackPressHandler) f).handleBackPressed() : false;
    }
}
