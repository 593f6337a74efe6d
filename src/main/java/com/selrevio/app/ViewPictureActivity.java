/*
 * Displays the image Uri from its intent. On the OK button, it opens EditContactActivity with the
 * same Uri, editType ACTION_INSERT and editFrom set to the incoming groupName extra, then closes.
 */
package com.selrevio.app;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.selrevio.contacts.ui.EditContactActivity;

/**
 * Shows a shot or picked picture; its button makes a new card in the group "groupName" with the
 * picture as its cover, through the editor.
 */
public class ViewPictureActivity extends UleAppBaseActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_picture);
        ((ImageView) findViewById(R.id.view_picture_image)).setImageURI(getIntent().getData());
        findViewById(R.id.view_picture_ok).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        Intent intent = new Intent(this, EditContactActivity.class);
        intent.setData(getIntent().getData());
        intent.putExtra("editType", Intent.ACTION_INSERT);
        // This is null when the caller sent no groupName; CameraActivity passes along whatever it
        // received.
        intent.putExtra("editFrom", getIntent().getStringExtra("groupName"));
        startActivity(intent);
        // Finishing here means going back from the editor does not return to this preview.
        finish();
    }
}
