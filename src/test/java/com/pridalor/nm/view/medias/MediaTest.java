/*
 * Robolectric UI tests of the media library against StubServer's data. Each test logs in, opens
 * the library from home, and drives the grid with AppTest's helpers, checking what the app starts,
 * shows and sends. Requests are read back through server.last by message type, alongside the
 * server's stored data. The selfie page is played by fetching its form URL and handing the
 * redirect target to the WebView client. The click guard of MediaGridRowAdapter is static, so it
 * is reset by reflection before each test.
 */
package com.pridalor.nm.view.medias;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.pridalor.nm.AppTest;
import com.pridalor.nm.R;
import com.pridalor.nm.view.home.MainViewFragment;
import com.pridalor.nm.view.medias.adapter.MediaGridRowAdapter;

import com.pridalor.stub.StubServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * A tall screen, so the library's categories are all laid out at once.
 */
@Config(qualifiers = "w400dp-h2400dp")
public class MediaTest extends AppTest {

    @Before
    public void resetClickGuard() throws Exception {
        // mLastClickTime is static, so a time left by an earlier test could swallow this test's
        // first click. setLong on null works only because the field is static.
        Field guard = MediaGridRowAdapter.class.getDeclaredField("mLastClickTime");
        guard.setAccessible(true);
        guard.setLong(null, 0);
    }

    private void openLibrary() {
        // Sunset shows on the home once login completes; the library is opened only after that.
        login("anna", "secret1");
        settle(() -> find("Sunset") != null);
        click(activity.findViewById(R.id.btn_home_media));
        // Waits for content from two categories on the top screen, not on the home beneath it.
        settle(() -> on("Pictures") != null && on("Why I joined") != null);
    }

    /** The shown text view with this text on the top screen, or null. */
    private TextView on(String text) {
        return(in(top().requireView(), text));
    }

    /** The cell (a row's item view) of the top screen that shows this title. */
    private View cell(String title) {
        return(item(on(title)));
    }

    /** Does what the selfie page does: sends its form, then goes to where the reply sends it. */
    private void page(String form) throws Exception {
        WebView web = onTop(R.id.wv_web_page);
        // The URL the fragment loaded; the form is appended with ? or &, depending on whether it
        // already has a query.
        String url = shadowOf(web).getLastLoadedUrl();
        // Fetches the page from the server over HTTP, as the page's form submit would.
        String html = new String(new URL(url + (url.contains("?") ? "&" : "?") + form).openStream().readAllBytes(), StandardCharsets.UTF_8);
        // The reply holds a redirect. The text after url= up to the first "> is the target, which
        // is passed to shouldOverrideUrlLoading as the WebView would when following it.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, html.substring(html.indexOf("url=") + 4, html.indexOf("\">")));
    }

    private String titleAt(RecyclerView row, int position) {
        // findViewHolderForAdapterPosition is null for rows not laid out, so the position must be
        // on screen.
        return(((TextView) row.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_media_title)).getText().toString());
    }

    @Test
    public void browse() throws Exception {
        openLibrary();
        // The home's media list has two rows.
        assertEquals(2, ((RecyclerView) activity.findViewById(R.id.rv_home_medias)).getAdapter().getItemCount());
        assertNotNull(on("Library"));
        // Old picture belongs to a further page of the category, which has not been loaded yet.
        assertNull(on("Old picture"));
        // Tapping the header collapses the category and shows the collapse icon; a second tap
        // expands it again.
        click(onTop(R.id.mediaListHeaderRowRL));
        settle(() -> on("Sunset") == null);
        assertEquals(View.VISIBLE, onTop(R.id.iv_collapse_category).getVisibility());
        click(onTop(R.id.mediaListHeaderRowRL));
        settle(() -> on("Sunset") != null);
        RecyclerView pictures = (RecyclerView) cell("Sunset").getParent();
        // Four cells, the last of them at position 3, which is clicked below to load more.
        assertEquals(4, pictures.getAdapter().getItemCount());
        pictures.scrollToPosition(3);
        settle(() -> pictures.findViewHolderForAdapterPosition(3) != null);
        View moreCell = pictures.findViewHolderForAdapterPosition(3).itemView;
        // Waits until the cell's thumbnail is fully opaque before clicking it.
        settle(() -> moreCell.findViewById(R.id.rl_media_thumbnail_parent).getAlpha() == 1f);
        click(moreCell);
        // Request type 148 with CategoryId 2 fetches the category's further items. The test waits
        // for both the request and the redrawn row.
        settle(() -> server.last(148).optString("CategoryId").equals("2") && on("Sunset") != null);
        RecyclerView more = (RecyclerView) cell("Sunset").getParent();
        more.scrollToPosition(3);
        settle(() -> on("Old picture") != null);
        // The row still has four cells after the load.
        assertEquals(4, more.getAdapter().getItemCount());
    }

    @Test
    public void openItems() throws Exception {
        openLibrary();
        ShadowActivity shadow = shadowOf(activity);
        click(cell("Sunset"));
        // An image cell starts UrlImageActivity with the file URL as its extra.
        Intent image = shadow.getNextStartedActivity();
        assertEquals(UrlImageActivity.class.getName(), image.getComponent().getClassName());
        assertEquals(server.url() + "files/sunset.png", image.getStringExtra("ImageUrl"));
        click(cell("Welcome"));
        Intent youtube = shadow.getNextStartedActivity();
        // The intent is run in its own activity to read the URL its player loaded.
        WebView player = Robolectric.buildActivity(VideoViewActivity.class, youtube).setup().get().findViewById(R.id.wv_video_player);
        assertEquals("https://www.youtube.com/embed/wlc0001?autoplay=1", shadowOf(player).getLastLoadedUrl());
        click(cell("Training"));
        assertTrue(shadow.getNextStartedActivity().getStringExtra("HTML").contains("player.vimeo.com/video/76979871?autoplay=1&amp;app_id=122963"));
        click(cell("Story"));
        // The Story cell's HTML extra is compared as an exact string.
        assertEquals("XNTk2Mzg", shadow.getNextStartedActivity().getStringExtra("HTML"));
        click(cell("Invitation"));
        // A template item opens an HTMLDialog fragment rather than an activity; it is dismissed so
        // later finds see the activity again.
        HTMLDialog template = (HTMLDialog) activity.getSupportFragmentManager().findFragmentByTag("HTMLDialog");
        assertEquals(server.url() + "template?TemplateId=7", shadowOf((WebView) template.getDialog().findViewById(R.id.wv_html_dialog)).getLastLoadedUrl());
        template.dismiss();
        click(cell("Our shop"));
        assertEquals(server.url() + "shop", shadow.getNextStartedActivity().getDataString());
        click(cell("Price list"));
        // The PDF is downloaded first, so the viewer intent arrives only later.
        settle(() -> shadow.peekNextStartedActivity() != null);
        Intent pdf = shadow.getNextStartedActivity();
        assertEquals("application/pdf", pdf.getType());
        // The file is served through the app's FileProvider from the cache directory.
        assertEquals("content://com.pridalor.nm.fileprovider/cache/pricelist.pdf", pdf.getDataString());
        // The cached copy must match the server's file byte for byte.
        assertTrue(Arrays.equals(Files.readAllBytes(new File(StubServer.DATA, "files/pricelist.pdf").toPath()), Files.readAllBytes(new File(activity.getCacheDir(), "pricelist.pdf").toPath())));
        assertEquals("100%", ((TextView) cell("Price list").findViewById(R.id.tv_progress_pdf)).getText().toString());
    }

    @Test
    public void post() throws Exception {
        openLibrary();
        // The first post shows a notice. Checking its box is expected to keep it from showing
        // again, as the Harbour post below confirms.
        click(cell("Sunset").findViewById(R.id.rl_post));
        assertNotNull(find("Posts are public: everyone can see them."));
        ((CheckBox) dialog().findViewById(R.id.generalDialogMsgCB)).setChecked(true);
        click(find("Continue"));
        // The share is wrapped in a chooser, and EXTRA_INTENT holds the actual send intent.
        Intent send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(server.url() + "files/sunset.png", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("A sunset", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // Request type 149 records the post, with the file URL as its MediaId.
        settle(() -> server.last(149) != null);
        assertEquals(server.url() + "files/sunset.png", server.last(149).getString("MediaId"));
        click(cell("Harbour").findViewById(R.id.rl_post));
        assertNull(find("Posts are public: everyone can see them."));
        // Without the notice, a dialog with OK still comes before the send.
        click(find(activity.getString(R.string.OK_LBL_TAG)));
        send = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Look at this!\n" + server.url() + "files/harbour.png", send.getStringExtra(Intent.EXTRA_TEXT));
        // Both posts are stored in the server's Posts list.
        settle(() -> server.data("media").optJSONArray("Posts").length() == 2);
    }

    @Test
    public void copy() throws Exception {
        // Medias item 9 is changed before login so the grid draws it with post and share off and
        // copy on. The Our shop cell then shows only its copy action.
        server.data("media").getJSONArray("Medias").getJSONObject(9).put("PostDisabled", 1).put("ShareDisabled", 1).put("CopyDisabled", 0);
        openLibrary();
        // Forest's whole action bar is INVISIBLE, which keeps its space in the cell.
        assertEquals(View.INVISIBLE, cell("Forest").findViewById(R.id.ll_post_share_parent).getVisibility());
        assertEquals(View.GONE, cell("Our shop").findViewById(R.id.rl_share).getVisibility());
        assertEquals(View.GONE, cell("Our shop").findViewById(R.id.rl_post).getVisibility());
        assertEquals(View.VISIBLE, cell("Our shop").findViewById(R.id.rl_copy).getVisibility());
        click(cell("Sunset").findViewById(R.id.rl_copy));
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip joins the item's message and its file URL.
        assertEquals("A sunset for you: " + server.url() + "files/sunset.png", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("Copied to the clipboard", ShadowToast.getTextOfLatestToast());
        settle(() -> server.data("media").optJSONArray("Copies").length() == 1);
        // Request type 153 records the copy by the media id m1, where posts send the URL.
        assertEquals("m1", server.last(153).getString("MediaId"));
    }

    @Test
    public void selfies() throws Exception {
        openLibrary();
        // The first cell of the selfie row opens the selfie page for a new video.
        click(((RecyclerView) cell("My story").getParent()).getChildAt(0));
        page("Title=Beach&Action=add");
        settle(() -> on("Beach") != null);
        // The new selfie lands at position 1, after the cell at position 0 that opens the page.
        assertEquals("Beach", titleAt((RecyclerView) cell("Beach").getParent(), 1));
        // The server holds three selfies after the add.
        assertEquals(3, annas("media", "Selfies").length());
        click(cell("Beach"));
        page("Title=Beach+walk&Action=edit");
        settle(() -> on("Beach walk") != null);
        click(cell("Beach walk"));
        // A delete leaves the page open until the listener's side returns to MediaGridFragment,
        // which the settle waits for.
        page("Action=delete");
        settle(() -> top() instanceof MediaGridFragment && on("Beach walk") == null);
        assertEquals(2, annas("media", "Selfies").length());
        click(onTop(R.id.iv_edit));
        click(((View) on("Why I joined").getParent()).findViewById(R.id.btn_selfie_resort_up));
        click(onTop(R.id.btn_selfie_resort_save));
        settle(() -> top() instanceof MediaGridFragment);
        assertEquals("s2", server.last(103).getJSONArray("Medias").getJSONObject(0).getString("SelfieMediaId"));
        assertEquals("Why I joined", titleAt((RecyclerView) cell("My story").getParent(), 1));
        assertEquals(2, annas("media", "Selfies").getJSONObject(0).getInt("Sequence"));
    }

    @Test
    public void imageViewer() throws Exception {
        openLibrary();
        click(cell("Sunset"));
        UrlImageActivity viewer = Robolectric.buildActivity(UrlImageActivity.class, shadowOf(activity).getNextStartedActivity()).setup().get();
        // The progress bar turning GONE signals that the image has loaded.
        settle(() -> viewer.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        click(viewer.findViewById(R.id.iv_post));
        // iv_post asks for a folder with ACTION_OPEN_DOCUMENT_TREE, and a cancelled result must
        // save nothing.
        Intent picker = shadowOf(viewer).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, picker.getAction());
        shadowOf(viewer).receiveResult(picker, Activity.RESULT_CANCELED, null);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(find("The image has been saved."));
        click(viewer.findViewById(R.id.iv_post));
        picker = shadowOf(viewer).getNextStartedActivityForResult().intent;
        File folder = new File(viewer.getFilesDir(), "Pictures");
        folder.mkdirs();
        // A plain file URI to an app folder is returned as the picked tree.
        shadowOf(viewer).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(folder)));
        settle(() -> find("The image has been saved.") != null);
        // The image is saved under the media title with a .png ending.
        assertTrue(new File(folder, "Sunset.png").length() > 0);
        // For an image URL the server lacks, post starts no picker and shows the error, and OK
        // then finishes the viewer.
        Intent bad = new Intent(activity, UrlImageActivity.class).putExtra("ImageUrl", server.url() + "files/removed.png");
        UrlImageActivity broken = Robolectric.buildActivity(UrlImageActivity.class, bad).setup().get();
        shadowOf(broken).clearNextStartedActivities();
        click(broken.findViewById(R.id.iv_post));
        assertNull(shadowOf(broken).getNextStartedActivityForResult());
        settle(() -> find(activity.getString(R.string.ERROR_MSG)) != null);
        click(find(activity.getString(R.string.OK_LBL_TAG)));
        assertTrue(broken.isFinishing());
    }

    @Test
    public void homeRowPostsAndErrors() throws Exception {
        // Item 8 is pointed at a file name the server lacks, so opening Price list must show
        // PDF_NOT_AVAILABLE.
        server.data("media").getJSONArray("Medias").getJSONObject(8).put("PostAwsS3FileName", "gone.pdf");
        // Item 5 gets an Id the app cannot play, so Training must show CONTENT_NOT_AVAILABLE.
        server.data("media").getJSONArray("Medias").getJSONObject(5).put("Id", "76979871app_id=122963");
        openLibrary();
        click(cell("Price list"));
        settle(() -> find(activity.getString(R.string.PDF_NOT_AVAILABLE)) != null);
        click(find(activity.getString(R.string.OK_LBL_TAG)));
        click(cell("Training"));
        assertNotNull(find(activity.getString(R.string.CONTENT_NOT_AVAILABLE_LBL_TAG)));
        click(find(activity.getString(R.string.OK_LBL_TAG)));
        // No dialog is left showing after both OKs.
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(Dialog::isShowing));
        click(((RecyclerView) cell("My story").getParent()).getChildAt(0));
        // Reports an add of s404 straight to the client. The expected error leaves two stored
        // selfies and three cells in the row.
        shadowOf((WebView) onTop(R.id.wv_web_page)).getWebViewClient().shouldOverrideUrlLoading(null, "nmselfie://add/s404");
        settle(() -> find(activity.getString(R.string.ERROR_MSG)) != null);
        assertEquals(2, annas("media", "Selfies").length());
        // Three cells: the one that opens the page plus the two selfies.
        assertEquals(3, ((RecyclerView) cell("My story").getParent()).getAdapter().getItemCount());
        click(find(activity.getString(R.string.OK_LBL_TAG)));
        // Returns to home to post from a home row.
        click(activity.findViewById(R.id.btn_home));
        settle(() -> top() instanceof MainViewFragment);
        // The home shows the video with its duration before the title, and its post sends the
        // video id wlc0001 as MediaId rather than a URL.
        click(cell("2:05 Welcome").findViewById(R.id.rl_post));
        click(find("Continue"));
        settle(() -> server.last(149) != null);
        assertEquals("wlc0001", server.last(149).getString("MediaId"));
    }
}
