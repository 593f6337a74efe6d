/*
 * Seeds the test contacts provider from text lines and starts an app screen under Robolectric:
 * seed registers ContactsProvider, makes groups directly and contacts by filling and saving
 * EditContactActivity, and returns contact ids in raw contact order; save fills editor fields
 * found by tag; waitForCards polls Mymp's loader. The start test runs one screen on the seed file,
 * prints its visible views and saves a PNG of it.
 */
package com.selrevio.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Groups;
import android.provider.ContactsContract.RawContacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.selrevio.contacts.ui.EditContactActivity;
import com.selrevio.stubs.ContactsProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;

/**
 * STAND-IN for Android starting the app: Robolectric is the host here. It registers the contacts
 * stand-in, loads stubs/seed.txt, starts the activity named by -Dactivity (Mymp when none is
 * named) as Android would, waits for its contacts, prints the views on the screen and saves a PNG
 * of it in target/. Run by the README's start command; `mvn test` does not run it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    private static final String[] PACKAGES = { "com.selrevio.app.", "com.selrevio.contacts.",
        "com.selrevio.contacts.ui.", "com.selrevio.camera." };

    /**
     * Registers the contacts stand-in and loads the lines: "group | title" makes a group; any other
     * line is a contact saved through the editor, its group (or -) and then label=value pairs with
     * the editor's labels. Gives the ids of all contacts, in the order they were made.
     */
    public static int[] seed(List<String> lines) {
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (String line : lines) {
            String[] parts = line.trim().split("\\s*\\|\\s*");
            if (line.trim().isEmpty() || line.startsWith("#")) {
                continue;
            } else if (parts[0].equals("group")) {
                ContentValues group = new ContentValues();
                group.put(Groups.TITLE, parts[1]);
                resolver.insert(Groups.CONTENT_URI, group);
                continue;
            }
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), EditContactActivity.class)
                    .putExtra("editType", Intent.ACTION_INSERT)
                    .putExtra("editFrom", parts[0].equals("-") ? null : parts[0]);
            save(Robolectric.buildActivity(EditContactActivity.class, intent).setup().get(),
                    Arrays.copyOfRange(parts, 1, parts.length));
        }
        UleApplication.contactsChanged = false;
        Cursor cursor = resolver.query(RawContacts.CONTENT_URI, new String[] { RawContacts.CONTACT_ID }, null, null, null);
        int[] ids = new int[cursor.getCount()];
        for (int i = 0; cursor.moveToNext(); i++) {
            ids[i] = cursor.getInt(0);
        }
        cursor.close();
        return ids;
    }

    /** Fills the editor's fields, given as label=value, and presses save. */
    public static void save(Activity editor, String... fields) {
        for (String field : fields) {
            String[] labelValue = field.split("=", 2);
            ((EditText) editor.getWindow().getDecorView().findViewWithTag(labelValue[0])).setText(labelValue[1]);
        }
        editor.findViewById(com.selrevio.contacts.R.id.edit_save).performClick();
    }

    /** Runs the main looper until Mymp's cards are loaded (the query runs on a thread of its own). */
    public static void waitForCards(Mymp mymp) throws InterruptedException {
        for (int i = 0; i < 500 && !mymp.queryHandler.isLoaded(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Ids of resources have a package byte; the others (a group's button) are printed as numbers.
        String id = view.getId() == View.NO_ID ? "" : (view.getId() >>> 24) == 0
                ? " #" + view.getId() : " @" + view.getResources().getResourceEntryName(view.getId());
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }

    @Test
    public void start() throws Exception {
        int[] ids = seed(Files.readAllLines(Paths.get("stubs/seed.txt")));
        String name = System.getProperty("activity", "Mymp");
        Class<? extends Activity> screen = null;
        for (String pkg : PACKAGES) {
            try {
                screen = Class.forName(pkg + name).asSubclass(Activity.class);
            } catch (ClassNotFoundException notHere) {
                // try the next package
            }
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("contactIDList", ids);
        intent.putExtra("contactId", ids[0]);
        Activity activity = Robolectric.buildActivity(screen, intent).setup().get();
        if (activity instanceof Mymp) {
            waitForCards((Mymp) activity);
        }
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        print(root, "");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        String png = "target/" + name + ".png";
        FileOutputStream out = new FileOutputStream(png);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        System.out.println("screen saved as " + png);
    }
}
