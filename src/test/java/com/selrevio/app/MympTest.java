/*
 * Robolectric tests that drive the Mymp screen end to end. Start.seed writes contacts from lines
 * such as "uleMymp | 姓名=张伟" before the activity is built, and waitForCards waits until the cards
 * are loaded. Each test acts through viewFlow pages, menu ids and dialogs, and checks the intents
 * Mymp starts. Where an intent leads to EditContactActivity or another screen, the test builds
 * that screen, saves there, and checks the cards after resume. The order start, act, press or
 * save, then resume is needed because dialog clicks and card loads finish later.
 */
package com.selrevio.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.Data;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.selrevio.camera.CameraActivity;
import com.selrevio.contacts.ContactUtils;
import com.selrevio.contacts.ui.EditContactActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewConfiguration;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MympTest {

    /** Mymp's options: 编辑, 删除 and 共享. */
    private static final int MENU_EDIT = 1;
    private static final int MENU_DELETE = 2;
    private static final int MENU_SHARE = 3;
    /**
     * Kept so that resume and the restart test can drive the same activity's lifecycle.
     */
    private ActivityController<Mymp> controller;
    private Mymp mymp;

    /**
     * With no seed lines, the provider keeps what earlier starts wrote, and the restart test
     * relies on this.
     */
    private void start(String... seed) throws InterruptedException {
        if (seed.length > 0) {
            Start.seed(Arrays.asList(seed));
        }
        controller = Robolectric.buildActivity(Mymp.class).setup();
        mymp = controller.get();
        Start.waitForCards(mymp);
    }

    /** Back from another screen. */
    private void resume() throws InterruptedException {
        // Pause then resume is what a return from another screen does. waitForCards then waits for
        // the reload before the test reads the pages.
        controller.pause().resume();
        Start.waitForCards(mymp);
    }

    private String name(int page) {
        // Reads the name shown on that page. The last page is the plus page and has no name view.
        return ((TextView) mymp.viewFlow.getChildAt(page).findViewById(R.id.mymp_item_name)).getText().toString();
    }

    private static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Presses a button of the latest dialog; the dialog hands the press on through the looper. */
    static void press(int button) {
        latestDialog().getButton(button).performClick();
        // Without idling the main looper, the click's handler has not run when press returns.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The shared text of the chooser that Mymp started. */
    private Intent sharedIntent() {
        // The chooser wraps the intent that carries the shared data in EXTRA_INTENT.
        return shadowOf(mymp).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    @Test
    public void listsTheCardsOfItsGroupThenTheNewCardPage() throws Exception {
        // The "-" card is in no group and must not appear. The three children are the two uleMymp
        // cards plus the plus page.
        start("uleMymp | 姓名=张伟", "- | 姓名=王芳", "uleMymp | 姓名=李娜");
        assertEquals(3, mymp.viewFlow.getChildCount());
        assertEquals("张伟", name(0));
        assertEquals("李娜", name(1));
        assertNotNull(mymp.viewFlow.getChildAt(2).findViewById(R.id.mymp_plus));
    }

    @Test
    public void chosenCardIsKeptAcrossRestartAndUnchoosingStoresMinusOne() throws Exception {
        start("uleMymp | 姓名=张伟", "uleMymp | 姓名=李娜");
        mymp.viewFlow.snapToScreen(1);
        mymp.toggleButton.performClick();
        // Destroying the activity means the choice made on page 1 has to come back from stored
        // preferences.
        controller.pause().stop().destroy();

        start();
        // The toggle's tag is 1 only on the chosen page and 0 elsewhere.
        assertEquals(0, mymp.toggleButton.getTag());
        mymp.viewFlow.snapToScreen(1);
        assertEquals(1, mymp.toggleButton.getTag());
        mymp.toggleButton.performClick();
        controller.pause();
        // Unchoosing stores -1 under mymp_select_id, checked here after pause.
        assertEquals(-1L, mymp.getSharedPreferences("ulemymp", 0).getLong("mymp_select_id", 0));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void qrCodeHoldsTheCardIsSavedShownAndShared() throws Exception {
        start("uleMymp | 姓名=Zhang Wei | 手机=13800000001 | 电话=010-1234");
        View qrButton = mymp.viewFlow.getChildAt(0).findViewById(R.id.contact_erweima);
        // The QR text joins name, mobile and phone with newlines, read from the button's tag.
        assertEquals("Zhang Wei\n13800000001\n010-1234", qrButton.getTag());
        qrButton.performClick();

        File file = new File(mymp.qrDir, "twocode.png");
        // The click writes twocode.png into qrDir, and decoding the file must give back the tag's
        // text.
        assertEquals(qrButton.getTag(), QrCodes.decode(file));
        AlertDialog dialog = latestDialog();
        assertNotNull(((ImageView) dialog.findViewById(R.id.erweima_item_pic)).getDrawable());
        // The positive button shares the file just decoded, as image/png.
        press(DialogInterface.BUTTON_POSITIVE);
        Intent share = sharedIntent();
        assertEquals("image/png", share.getType());
        assertEquals(Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void shareSendsTheLinesOfTheCard() throws Exception {
        start("uleMymp | 姓名=张伟 | 职位=经理 | 手机=138 | 传真=010 | 邮箱=z@e.cn | QQ=12345");
        shadowOf(mymp).clickMenuItem(MENU_SHARE);
        // Trace: name and title form the first block, the phones the second, email the third and
        // QQ the last. Each block ends with an empty line. 电话 and other absent fields add nothing.
        assertEquals("姓名:张伟\n职位:经理\n\n手机:138\n传真:010\n\n邮箱:z@e.cn\n\nQQ:12345\n",
                sharedIntent().getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void deleteAsksFirstAndTheChosenCardKeepsItsChoice() throws Exception {
        start("uleMymp | 姓名=张伟", "uleMymp | 姓名=李娜", "uleMymp | 姓名=王芳");
        mymp.viewFlow.snapToScreen(2);
        mymp.toggleButton.performClick();
        // 王芳 on page 2 is chosen, then page 0 is shown, so the delete hits an unchosen card placed
        // before the chosen one.
        mymp.viewFlow.snapToScreen(0);
        shadowOf(mymp).clickMenuItem(MENU_DELETE);
        press(DialogInterface.BUTTON_NEGATIVE);
        // The negative button keeps all three cards plus the plus page.
        assertEquals(4, mymp.viewFlow.getChildCount());

        shadowOf(mymp).clickMenuItem(MENU_DELETE);
        press(DialogInterface.BUTTON_POSITIVE);
        Start.waitForCards(mymp);
        assertEquals(3, mymp.viewFlow.getChildCount());
        assertEquals("李娜", name(0));
        // Deleting 张伟 moved 王芳 from index 2 to 1, and checkedPosition followed it.
        assertEquals(1, mymp.checkedPosition);
    }

    @Test
    public void newCardFromThePlusPageLandsInTheGroup() throws Exception {
        start("uleMymp | 姓名=张伟");
        mymp.viewFlow.getChildAt(1).findViewById(R.id.mymp_plus).performClick();
        // The plus page starts EditContactActivity for a result, and its intent is fed to a real
        // activity built here.
        Intent intent = shadowOf(mymp).getNextStartedActivityForResult().intent;
        Start.save(Robolectric.buildActivity(EditContactActivity.class, intent).setup().get(), "姓名=新名片");
        resume();
        // Two cards plus the plus page, with the new card after the existing one.
        assertEquals(3, mymp.viewFlow.getChildCount());
        assertEquals("新名片", name(1));
    }

    @Test
    public void editedNameShowsOnReturn() throws Exception {
        start("uleMymp | 姓名=张伟", "uleMymp | 姓名=李娜 | 手机=139");
        mymp.viewFlow.snapToScreen(1);
        shadowOf(mymp).clickMenuItem(MENU_EDIT);
        // Edit is started with startActivity, not for a result, unlike the plus page.
        Intent intent = shadowOf(mymp).getNextStartedActivity();
        Start.save(Robolectric.buildActivity(EditContactActivity.class, intent).setup().get(), "姓名=李娜娜");
        resume();
        assertEquals("李娜娜", name(1));
        // The QR tag is rebuilt from the saved data, so it shows the new name and the kept 139.
        assertEquals("李娜娜\n139", mymp.viewFlow.getChildAt(1).findViewById(R.id.contact_erweima).getTag());
    }

    private static List<String> menuTitles() {
        // The menu is shown as an AlertDialog list, so titles are read from its adapter items.
        ListAdapter items = latestDialog().getListView().getAdapter();
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.getCount(); i++) {
            titles.add(items.getItem(i).toString());
        }
        return titles;
    }

    @Test
    public void moreButtonsOpenTheCardMenuWithoutAMenuKey() throws Exception {
        // Without a hardware menu key, the more button must be visible and open the menu as a
        // dialog.
        ShadowViewConfiguration.setHasPermanentMenuKey(false);
        start("uleMymp | 姓名=张伟");
        assertEquals(View.VISIBLE, mymp.moreButton.getVisibility());
        mymp.moreButton.performClick();
        assertEquals(Arrays.asList("编辑", "删除", "共享", "拍名片", "从相册选取名片封面", "新建名片"), menuTitles());

        mymp.viewFlow.snapToScreen(1);
        mymp.moreButton.performClick();
        // On the plus page only the three new-card options appear.
        assertEquals(Arrays.asList("拍名片", "从相册选取名片封面", "新建名片"), menuTitles());
        mymp.viewFlow.snapToScreen(0);
        // The card's own more view also opens the full six-item menu.
        mymp.viewFlow.getChildAt(0).findViewById(R.id.mymp_item_more).performClick();
        assertEquals(6, menuTitles().size());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void shotAndPickedCoverBecomeANewCardWithThatPhoto() throws Exception {
        start("uleMymp | 姓名=张伟");
        CameraActivity openCamera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        mymp.onContextItemSelected(new RoboMenuItem(12));
        // Choosing item 12 must finish a CameraActivity that is already open and start a new one
        // that carries the group name.
        assertTrue(openCamera.isFinishing());
        Intent camera = shadowOf(mymp).getNextStartedActivity();
        assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
        assertEquals("uleMymp", camera.getStringExtra("groupName"));

        mymp.onContextItemSelected(new RoboMenuItem(13));
        // Item 13 starts a pick for a result over the external images uri.
        Intent pick = shadowOf(mymp).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.getData());
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A real 4x4 PNG, so that the stored photo bytes can be compared exactly.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        byte[] bytes = png.toByteArray();
        File pictureFile = new File(mymp.getFilesDir(), "cover.jpg");
        Files.write(pictureFile.toPath(), bytes);
        Uri picture = Uri.fromFile(pictureFile);
        // -1 is Activity.RESULT_OK, and the picked file's uri is returned as the result's data.
        shadowOf(mymp).receiveResult(pick, -1, new Intent().setData(picture));
        ViewPictureActivity viewPicture = Robolectric.buildActivity(ViewPictureActivity.class,
                shadowOf(mymp).getNextStartedActivity()).setup().get();
        // Accepting the picture starts EditContactActivity, which is built from that intent and
        // saved.
        viewPicture.findViewById(R.id.view_picture_ok).performClick();
        Start.save(Robolectric.buildActivity(EditContactActivity.class,
                shadowOf(viewPicture).getNextStartedActivity()).setup().get(), "姓名=封面");
        resume();
        assertEquals("封面", name(1));
        // contactIds[1] is the new card, after the seeded 张伟.
        Cursor photo = ContactUtils.queryData(mymp.getContentResolver(), mymp.contactIds[1],
                new String[] { Data.MIMETYPE, Photo.PHOTO });
        List<String> kinds = new ArrayList<>();
        while (photo.moveToNext()) {
            kinds.add(photo.getString(0));
            if (Photo.CONTENT_ITEM_TYPE.equals(photo.getString(0))) {
                // The photo row must hold exactly the bytes written to the picked file.
                assertArrayEquals(bytes, photo.getBlob(1));
            }
        }
        assertTrue(kinds.contains(Photo.CONTENT_ITEM_TYPE));
    }
}
