/*
 * Lists the device's contact groups as toggle-style buttons and wires cancel and save buttons,
 * preparing a progress dialog and a handler for saving. onCreate makes one button per row returned
 * by GroupHelper.queryGroups; the click, cancel and save behaviour lives in listener classes built
 * with this activity.
 */
package com.selrevio.contacts;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract.Groups;
import android.view.Menu;
import android.widget.Button;
import android.widget.LinearLayout;

import com.selrevio.app.UleAppBaseActivity;
import com.selrevio.contacts.model.GroupHelper;

public class GroupActivity extends UleAppBaseActivity {
	
    LinearLayout groupList;
    Context context;
    boolean isSaving = false;
    ProgressDialog progressDialog;
    Handler saveHandler;
    int selectedGroupId;

    @Override
    public void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        setContentView(R.layout.contact_group_list);
        groupList = findViewById(R.id.groupListLayout);
        context = this;
        
        Cursor cursor = GroupHelper.queryGroups(context);
        // The loop runs only on a non-empty cursor and breaks once moveToNext passes the last row,
        // so each group gets exactly one button.
        if(cursor != null && cursor.getCount() > 0){
        cursor.moveToFirst();
        while(true){
        	int groupId = cursor.getInt(cursor.getColumnIndex(Groups._ID));
    		String groupTitle = cursor.getString(cursor.getColumnIndex(Groups.TITLE));
            Button button = new Button(context);
            // The button's view id is the group id, and its tag starts as Boolean false alongside
            // the cb_off drawable, giving click handling both the group and a per-button state.
            button.setId(groupId);
            button.setTag(Boolean.valueOf(false));
            button.setText(groupTitle);
            button.setCompoundDrawablesWithIntrinsicBounds(null, null, getResources().getDrawable(R.drawable.cb_off), null);
            button.setOnClickListener(new GroupButtonClickListener(this));
            groupList.addView(button);
        	cursor.moveToNext();
        	if(cursor.isAfterLast()){
        		break;
        	}
        }
        }
        if(cursor != null){
        	cursor.close();
        }

        Button cancelButton = findViewById(R.id.groupCancelButton);
        cancelButton.setOnClickListener(new GroupCancelClickListener(this));

        Button saveButton = findViewById(R.id.groupSaveButton);
        saveButton.setOnClickListener(new GroupSaveClickListener(this));

        // The dialog is only configured here, as horizontal and determinate, and is not shown yet.
        progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("保存中...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setIndeterminate(false);
        saveHandler = new GroupSaveHandler(this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.contact_group, menu);
        return true;
    }
}
