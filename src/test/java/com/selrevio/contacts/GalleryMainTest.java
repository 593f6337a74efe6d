/*
 * Drives the contact gallery, which pages through the contacts named in its contactIDList extra,
 * checking the shown name and position, the action buttons, the edit and delete menu items and the
 * QR code share. Each test seeds contacts with Start.seed, opens the gallery with open, then acts
 * through swipes, button clicks, menu items and dialog buttons, idling the main looper wherever
 * the gallery's work is posted. Started activities are read with getNextStartedActivity, which
 * consumes each one, so a null result means nothing was started since the last read.
 */
package com.selrevio.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.selrevio.app.QrCodes;
import com.selrevio.app.Start;
import com.selrevio.contacts.ui.EditContactActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowViewConfiguration;

import java.io.File;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GalleryMainTest {

    private ActivityController<GalleryMain> controller;
    private GalleryMain gallery;

    /** Opens GalleryMain on all seeded contacts, at the one of that index. */
    private void open(int index, String... seed) {
        int[] ids = Start.seed(Arrays.asList(seed));
        Intent intent = new Intent().putExtra("contactIDList", ids).putExtra("contactId", ids[index]);
        controller = Robolectric.buildActivity(GalleryMain.class, intent).setup();
        gallery = controller.get();
    }

    private void swipeLeft() {
        // Drags from 90% to 30% of the view's width at a fixed height, a leftward move of 60% of
        // the width over one second, which the view flow takes as paging to the next contact; all
        // three events share one down time, so they form a single gesture.
        long now = SystemClock.uptimeMillis();
        float width = gallery.viewFlow.getWidth();
        gallery.viewFlow.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, width * 0.9f, 100, 0));
        gallery.viewFlow.dispatchTouchEvent(MotionEvent.obtain(now, now + 500, MotionEvent.ACTION_MOVE, width * 0.3f, 100, 0));
        gallery.viewFlow.dispatchTouchEvent(MotionEvent.obtain(now, now + 1000, MotionEvent.ACTION_UP, width * 0.3f, 100, 0));
    }

    private static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling runs what the button posted to the main looper before the test checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsTheStartContactAndASwipeTheNext() {
        // Opening at index 1 shows the second of three seeded contacts, hence "2/3"; one swipe
        // moves to the third, "3/3".
        open(1, "- | 姓名=张伟", "- | 姓名=李娜", "- | 姓名=王芳");
        assertEquals("李娜", gallery.nameView.getText().toString());
        assertEquals("2/3", gallery.positionView.getText().toString());
        swipeLeft();
        assertEquals("王芳", gallery.nameView.getText().toString());
        assertEquals("3/3", gallery.positionView.getText().toString());
    }

    @Test
    public void buttonsAreEnabledOnlyForTheDataTheContactHas() {
        open(0, "- | 姓名=张伟 | 手机=13800000001", "- | 邮箱=l@e.cn | 地址=北京 | 网址=http://e.cn");
        gallery.primaryPhoneButton.performClick();
        Intent call = shadowOf(gallery).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13800000001", call.getData().toString());
        gallery.secondaryPhoneButton.performClick();
        assertEquals("smsto:13800000001", shadowOf(gallery).getNextStartedActivity().getData().toString());
        // The first contact has no email, address or website, so these three clicks must start
        // nothing; the earlier reads already consumed the call and SMS intents, so the null below
        // covers only these.
        gallery.emailButton.performClick();
        gallery.addressButton.performClick();
        gallery.websiteButton.performClick();
        assertNull(shadowOf(gallery).getNextStartedActivity());

        swipeLeft();
        // The second contact has no phone, so the phone button must start nothing.
        gallery.primaryPhoneButton.performClick();
        assertNull(shadowOf(gallery).getNextStartedActivity());
        gallery.emailButton.performClick();
        assertEquals("l@e.cn", shadowOf(gallery).getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        gallery.addressButton.performClick();
        // The address is sent URI-encoded in a geo query, so non-ASCII text such as 北京 survives.
        assertEquals("geo:0,0?q=" + Uri.encode("北京"), shadowOf(gallery).getNextStartedActivity().getData().toString());
        gallery.websiteButton.performClick();
        assertEquals("http://e.cn", shadowOf(gallery).getNextStartedActivity().getData().toString());
    }

    @Test
    public void editShowsOnReturn() {
        open(0, "- | 姓名=张伟");
        // Menu item 1 opens the editor for the shown contact; the started intent is handed to an
        // editor built from it.
        shadowOf(gallery).clickMenuItem(1);
        Intent edit = shadowOf(gallery).getNextStartedActivity();
        Start.save(Robolectric.buildActivity(EditContactActivity.class, edit).setup().get(), "姓名=张伟伟");
        // The gallery is expected to reread the contact when it resumes; idling lets that finish
        // before the name is read.
        controller.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("张伟伟", gallery.nameView.getText().toString());
    }

    @Test
    public void deleteAsksFirstThenRemovesTheContactAndCloses() {
        open(1, "- | 姓名=张伟", "- | 姓名=李娜");
        shadowOf(gallery).clickMenuItem(2);
        // Menu item 2 asks before deleting: the negative button leaves the gallery open and the
        // contact in place, and the positive one deletes and closes.
        press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(gallery.isFinishing());
        shadowOf(gallery).clickMenuItem(2);
        press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(gallery.isFinishing());
        // Only the shown contact, index 1, loses its raw contact (getRawContactId gives -1); the
        // other keeps its own.
        assertEquals(-1, ContactUtils.getRawContactId(gallery.getContentResolver(), gallery.contactIds[1]));
        assertTrue(ContactUtils.getRawContactId(gallery.getContentResolver(), gallery.contactIds[0]) > 0);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void qrCodeFromTheMenuButtonHoldsTheVCardAndIsShared() throws Exception {
        // With no hardware menu key reported, the test reaches the menu through the on-screen
        // menuButton view.
        ShadowViewConfiguration.setHasPermanentMenuKey(false);
        open(0, "- | 姓名=Zhang Wei | 手机=138 | 传真=010 | 邮箱=z@e.cn | 网址=http://e.cn", "- | 手机=139");
        File file = qrCodeFromTheMenu();
        // The comparison is exact, down to the space after "2.1" and the order of lines: the name
        // as N and FN, the mobile as TEL;CELL, the fax as TEL;WORK;FAX, then email and URL.
        assertEquals("BEGIN:VCARD\nVERSION:2.1 \nN;CHARSET=utf-8:Zhang Wei\nFN;CHARSET=utf-8:Zhang Wei\n"
                + "TEL;CELL:138\nTEL;WORK;FAX:010\nEMAIL:z@e.cn\nURL:http://e.cn\nEND:VCARD",
                QrCodes.decode(file));
        assertNotNull(((ImageView) ShadowDialog.getLatestDialog().findViewById(R.id.QrCodeImageView)).getDrawable());
        press(DialogInterface.BUTTON_POSITIVE);
        // The started activity is a chooser, so the sharing intent is read from its EXTRA_INTENT;
        // its stream must be the same file that was decoded.
        Intent share = shadowOf(gallery).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(file), share.getParcelableExtra(Intent.EXTRA_STREAM));

        // A name row with no display name (a given name only) gives no N line.
        ContentValues givenNameOnly = new ContentValues();
        // The row is inserted straight through the resolver for the second contact, with only a
        // given name and so no display name in data1.
        givenNameOnly.put(Data.RAW_CONTACT_ID, ContactUtils.getRawContactId(gallery.getContentResolver(), gallery.contactIds[1]));
        givenNameOnly.put(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        givenNameOnly.put(StructuredName.GIVEN_NAME, "Wei");
        gallery.getContentResolver().insert(Data.CONTENT_URI, givenNameOnly);
        swipeLeft();
        // The second card therefore holds only its phone line between BEGIN and END.
        assertEquals("BEGIN:VCARD\nVERSION:2.1 \nTEL;CELL:139\nEND:VCARD", QrCodes.decode(qrCodeFromTheMenu()));
    }

    private File qrCodeFromTheMenu() {
        gallery.findViewById(R.id.menuButton).performClick();
        AlertDialog menu = (AlertDialog) ShadowDialog.getLatestDialog();
        // The entry at index 2 is checked to be the QR item before it is clicked, so a reordered
        // menu fails here instead of decoding a wrong result.
        assertEquals("QR二维码", menu.getListView().getAdapter().getItem(2).toString());
        shadowOf(menu.getListView()).performItemClick(2);
        shadowOf(Looper.getMainLooper()).idle();
        // The path is built by the test rather than returned by the gallery, which is expected to
        // write the code to saveDir as CardContact.jpg.
        return new File(gallery.saveDir, "CardContact.jpg");
    }
}
