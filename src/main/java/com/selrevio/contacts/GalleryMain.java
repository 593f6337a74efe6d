/*
 * Shows a swipeable gallery of contacts whose ids arrive in the launching intent, with action
 * buttons for the contact on screen. It also offers edit, delete and QR vCard sharing through both
 * the options menu and a context menu. onCreate reads the id list, finds the starting index and
 * hands the ids to a GalleryAdapter inside a ViewFlow. The public showContact reads one raw
 * contact's data rows and fills the name, the position label and the button states. Both menu
 * handlers build a vCard 2.1 string from the same data rows, turn it into a QR bitmap with ZXing,
 * write it to storage and show it in a dialog.
 */
package com.selrevio.contacts;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Note;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.selrevio.app.UleAppBaseActivity;
import com.selrevio.app.UleAppImageView;
import com.selrevio.contacts.ui.EditContactActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Hashtable;

public class GalleryMain extends UleAppBaseActivity implements
        ContactsCallback {
    /**
     * Numbers of the contact last shown by showContact, in data-row order; cleared on each call,
     * so index 0 is the first non-empty phone number found.
     */
    ArrayList phoneNumbers = new ArrayList();
    /**
     * Gallery position of the displayed contact: set in onCreate to the index of the requested id,
     * and again by showContact.
     */
    int currentIndex = 0;
    /**
     * Contact ids from the intent extra; gallery positions index into this array, so every
     * position used by showContact and the menu handlers must be below its length.
     */
    int[] contactIds = null;
    /**
     * Email addresses of the shown contact, each stored as both key and value, so a repeated
     * address is kept once; cleared on each showContact call.
     */
    Hashtable emails = new Hashtable();
    TextView nameView = null;
    TextView positionView = null;
    GalleryAdapter galleryAdapter;
    String email;
    UleAppImageView primaryPhoneButton;
    UleAppImageView secondaryPhoneButton;
    UleAppImageView emailButton;
    UleAppImageView addressButton;
    UleAppImageView websiteButton;
    String website;
    String websiteUrl;
    String address;
    ViewFlow viewFlow;
    
    private UleAppImageView menuButton;
    int contactId;
    private int selectedIndex = 0;
    /**
     * Set when the edit screen is opened so the next onResume reloads the adapter; reset on every
     * resume.
     */
    boolean needsRefresh = false;
    boolean hasContent = false;
    boolean hasEmail = false;
    boolean hasWebsite = false;
    boolean hasPhone = false;
    boolean hasAddress = false;
    Context context;
	Dialog dialog =null;		
	/**
	 * QR image from the latest menu request; saveQrImage writes this bitmap, so it must be
	 * assigned before that call.
	 */
	Bitmap qrBitmap;
	/**
	 * Folder chosen in the QR branch of the menu handlers; saveQrImage builds its file path from
	 * it.
	 */
	File saveDir;	
	
    // Maps each byte of the platform-encoded string to a char of the same value
    public String toByteChars(String originalString) {
    	// Null or empty input yields null; callers in this class only pass strings already checked
    	// as non-empty.
    	if(TextUtils.isEmpty(originalString))
    		return null;
        // getBytes() uses the platform default charset. Example with UTF-8: 'é' becomes bytes 0xC3
        // 0xA9, which the loop turns into the two chars U+00C3 and U+00A9, so the result can be
        // longer than the input.
        byte[] data = originalString.getBytes();
        char[] chars = new char[data.length];
        for (int i = 0; i < data.length; i ++) {
            // Masking with 0xFF turns the signed byte into 0..255; without it 0xC3 would widen to
            // -61 and cast to char 0xFFC3.
            chars[i] = (char)(data[i] & 0xFF);
        }
        return new String(chars);
    }
    
    /**
     * Fills the name label, the position label and the five action buttons for the contact at
     * gallery position row. It reads every data row of that contact's raw contact and enables a
     * button for each kind found; kinds still missing after the scan get their disabled drawables.
     */
    public void showContact(View view, long row) {
        // The flags are reset first because the loop only ever sets them to true; the checks after
        // the loop rely on them being false for kinds not found.
        hasEmail = false;
        hasWebsite = false;
        hasPhone = false;
        hasAddress = false;

        currentIndex = (int) row;
        String mimeType;
        
        // row must be a valid index into contactIds; ContactUtils maps that contact id to the raw
        // contact whose data rows are read.
        long rawId = ContactUtils.getRawContactId(getContentResolver(), contactIds[(int) row]);
        
        Uri rawContactUri = ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawId);
		Uri dataUri = Uri.withAppendedPath(rawContactUri, RawContacts.Data.CONTENT_DIRECTORY);
		
		// Projection columns by index: 0 MIMETYPE, 1 DATA1, 2 DATA2, 3 DATA4, 4 DATA5, 5 DATA6, 6
		// DATA7, 7 DATA8, 8 DATA15. This method reads only indexes 0 to 2.
		Cursor cur = getContentResolver().query(dataUri, 
				new String[] { RawContacts.Data.MIMETYPE, RawContacts.Data.DATA1, RawContacts.Data.DATA2,
					RawContacts.Data.DATA4, RawContacts.Data.DATA5, RawContacts.Data.DATA6, RawContacts.Data.DATA7,
					RawContacts.Data.DATA8, RawContacts.Data.DATA15, }, null, null, null);
		

        phoneNumbers.clear();
        emails.clear();
        int position = (int) row;

        // The position label is one-based: row 2 of a 10-id list shows 3/10.
        String pos = String.valueOf((position + 1)) + "/"
                + String.valueOf(contactIds.length);
        positionView.setText(pos);
        String name = null;
        // Labels and buttons change only when there is at least one data row; the position label
        // above is set either way.
        if (cur != null && cur.getCount() > 0) {
            cur.moveToFirst();
            boolean hasName = false;
            
            while (!cur.isAfterLast()) {
                mimeType = cur.getString(0);
                if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    name = cur.getString(1);
                    if (!TextUtils.isEmpty(name)) {
                    	hasName = true;
                        nameView.setText(name);
                    }
                }
                // A phone row counts only when its type column (DATA2) is non-null and its number
                // is non-empty; both phone buttons switch to their enabled drawables on the first
                // such row.
                if(Phone.CONTENT_ITEM_TYPE.equals(mimeType) && cur.getString(2) != null){
					String number = cur.getString(1);
					if(!TextUtils.isEmpty(number)){
						phoneNumbers.add(number);		
						hasPhone = true;
						primaryPhoneButton.setBackgroundResource(R.drawable.call_0);
						secondaryPhoneButton.setBackgroundResource(R.drawable.phomessage_0);
						primaryPhoneButton.setDisabled(false);
						secondaryPhoneButton.setDisabled(false);
						
						}		
				}	
                if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
                    // email keeps the DATA1 of the last email row read, even an empty one; only
                    // non-empty values enable the button.
                    email = cur.getString(1);
                    if (!TextUtils.isEmpty((email))) {
                        emails.put(email, email);
                        hasEmail = true;
                        emailButton.setBackgroundResource(R.drawable.email_0);
                        emailButton.setDisabled(false);
                    }
                }
                if(StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)){
					// address likewise holds the DATA1 of the last postal row read.
					address = cur.getString(1);
					if(!TextUtils.isEmpty(address)){
						hasAddress = true;
						addressButton.setBackgroundResource(R.drawable.address_0);
						addressButton.setDisabled(false);
					}
				}
                if(Website.CONTENT_ITEM_TYPE.equals(mimeType)){
                	website = cur.getString(1);
                	if(!TextUtils.isEmpty(website)){
                		hasWebsite = true;
                		// websiteUrl changes only for non-empty values, so it ends as the last
                		// non-empty website among this contact's rows.
                		websiteUrl = website;
                		websiteButton.setBackgroundResource(R.drawable.website_0);
                		websiteButton.setDisabled(false);
                	}
                }
                cur.moveToNext();
            }
			
			// With no name, the first phone number stands in for it; with neither, the label is
			// cleared.
			if (!hasName && !phoneNumbers.isEmpty()) {
				nameView.setText((String) phoneNumbers.get(0));
			} else if (!hasName) {
				nameView.setText("");
			}
			
			// Each kind missing from the scan gets the same greyed drawable as background and as
			// disabled resource, then is disabled, replacing any enabled state left from an
			// earlier contact.
			if (!hasEmail){
                emailButton.setBackgroundResource(R.drawable.email_01);
                emailButton.setDisabledResource(R.drawable.email_01);
                emailButton.setDisabled(true);
			}

			if (!hasWebsite) {
                websiteButton.setBackgroundResource(R.drawable.website_1);
                websiteButton.setDisabledResource(R.drawable.website_1);
                websiteButton.setDisabled(true);
			}

			if (!hasAddress) {
                addressButton.setBackgroundResource(R.drawable.address_1);
                addressButton.setDisabledResource(R.drawable.address_1);
                addressButton.setDisabled(true);
			}
			
			if(!hasPhone){
                primaryPhoneButton.setBackgroundResource(R.drawable.call_1);
                secondaryPhoneButton.setBackgroundResource(R.drawable.phomessage_1);
                primaryPhoneButton.setDisabledResource(R.drawable.call_1);
                secondaryPhoneButton.setDisabledResource(R.drawable.phomessage_1);
                primaryPhoneButton.setDisabled(true);
                secondaryPhoneButton.setDisabled(true);
			}
		}
		// A non-null cursor is closed even when it had no rows; a null cursor skips the whole
		// update.
		if (cur != null) {
			cur.close();
		}
    }
    
    /**
     * Writes qrBitmap into CardContact.jpg inside saveDir; both fields must be set before the
     * call, as the QR branches of the menu handlers do.
     */
    public void saveQrImage(String qrString) throws IOException
	{
			
			// write the QR bitmap as PNG data into CardContact.jpg
			File file = new File(saveDir.getPath()+"/CardContact.jpg");	
			// createNewFile only creates the file when absent; opening the stream afterwards
			// truncates an existing file, so each call replaces the previous image.
			file.createNewFile();
			FileOutputStream fos=null;
			try {
				fos = new FileOutputStream(file);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				// A failure to open the file is logged and rethrown, so the caller shows its
				// failure toast; flush and close failures below are only logged.
				throw e;
			}		

			// PNG is lossless, so the quality value of 100 has no effect.
			qrBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
	       
		      try {
		    	  fos.flush();
		      } catch (IOException e) {
		    	  e.printStackTrace();
		      }
		      try {
		    	  fos.close();
		      } catch (IOException e) {
		    	  e.printStackTrace();
		      }
	  
	}

       
    /**
     * Encodes qrString as a QR code, asking ZXing for 300 by 420 pixels, and paints each set
     * module black and every other pixel transparent. The width and height used are read back from
     * the matrix rather than taken from the request. Throws WriterException when encoding fails.
     */
    public Bitmap createQrBitmap(String qrString) throws WriterException{
		int width = 300;
		int height = 420;
		MultiFormatWriter writer = new MultiFormatWriter();
		BitMatrix matrix = writer.encode(qrString, BarcodeFormat.QR_CODE, width, height);
		int matrixWidth = matrix.getWidth();
		int matrixHeight = matrix.getHeight();
		int[] rawData = new int[matrixWidth * matrixHeight];
		for (int i = 0; i < matrixHeight; i++) 
		{
			// Pixels are stored row by row: in a 300-wide matrix, column 5 of row 2 lands at index
			// 2*300+5 = 605. matrix.get takes x first, hence (j, i).
			int offset = i*matrixWidth;
			for (int j = 0; j < matrixWidth; j++) {
				rawData[offset + j] = matrix.get(j, i) ? Color.BLACK : Color.TRANSPARENT;
			}
		}
		
		// ARGB_4444 keeps an alpha channel, so the transparent pixels stay transparent.
		Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_4444);
		bitmap.setPixels(rawData, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
        return bitmap;
	}

    
    public void ViewFlowRemoveView(View view) {
    };

    @Override
    protected void onCreate(Bundle icicle) {
        // requestWindowFeature must run before any content view is set, so it comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(icicle);
        super.setContentView(R.layout.gallery_main);
        context = this;
        Intent intent = getIntent();
        // Defaults to 0 when the extra is missing.
        contactId = intent.getIntExtra("contactId", 0);
        Log.i("contact_id", String.valueOf(contactId));
        // contactIds must be present: the lookup loop below and the adapter both read it.
        contactIds = intent.getIntArrayExtra("contactIDList");
        this.nameView = findViewById(R.id.galleryNameTextView);
        this.positionView = findViewById(R.id.galleryPositionTextView);
        this.primaryPhoneButton = findViewById(R.id.primaryPhoneButton);
        this.secondaryPhoneButton = findViewById(R.id.secondaryPhoneButton);
        this.emailButton = findViewById(R.id.emailButton);
        this.addressButton = findViewById(R.id.addressButton);
        this.websiteButton = findViewById(R.id.websiteButton);
        this.menuButton = findViewById(R.id.menuButton);
        // Starts true so that any failure of the reflective lookup leaves the on-screen menu
        // button hidden.
        boolean hasPermanentMenuKey = true;
    	
        try {
        	ViewConfiguration vc = ViewConfiguration.get(context);
	        // hasPermanentMenuKey is looked up by reflection and its result converted through its
	        // string form; a missing method throws and lands in the catch.
	        Method m = vc.getClass().getMethod("hasPermanentMenuKey");
        	hasPermanentMenuKey = m != null ? Boolean.parseBoolean(String.valueOf(m.invoke(vc))) : true;
        } catch (Exception e) {
        	// ignore
        }

        // Only devices reporting no hardware menu key get the on-screen button, wired to both a
        // click listener and a context-menu listener.
        if (hasPermanentMenuKey) {
            menuButton.setVisibility(View.GONE);
        }else {
        	menuButton.setVisibility(View.VISIBLE);
        	menuButton.setClickListener(new ButtonClickListener(this));
        	menuButton.setOnCreateContextMenuListener(new ContextMenuCreateListener(this));
        }

        // If contactId is not in the list, currentIndex keeps its initial 0 and the gallery opens
        // on the first contact.
        for(int i = 0; i < contactIds.length; i++){
        	if(contactIds[i] == contactId){
        		currentIndex = i;
        		break;
        	}
        }
        
		viewFlow = findViewById(R.id.viewflow);
		// The ViewFlow holds this activity as its ContactsCallback; setAdapter then opens it at
		// currentIndex.
		viewFlow.callback = this;
        galleryAdapter = new GalleryAdapter(this, this, contactIds);
        viewFlow.setAdapter(galleryAdapter, currentIndex);
		viewFlow.setOnViewSwitchListener(new FlowScrollListener(this));
		viewFlow.setOnHierarchyChangeListener(new FlowHierarchyChangeListener(this));
		
		primaryPhoneButton.setClickListener(new PrimaryPhoneClickListener(this));
		secondaryPhoneButton.setClickListener(new SecondaryPhoneClickListener(this));
		emailButton.setClickListener(new EmailClickListener(this));
		addressButton.setClickListener(new AddressClickListener(this));
		websiteButton.setClickListener(new WebsiteClickListener(this));
    }

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return super.onTouchEvent(event);
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        // Gallery pages are reloaded only after the edit screen was opened, and the flag is then
        // cleared.
        if (needsRefresh) {
            galleryAdapter.notifyDataSetChanged();
        }
        needsRefresh = false;
    }
	
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The menu is cleared and rebuilt each time it is prepared, so the three items never pile
		// up; their ids 1, 2 and 3 are the cases handled in onOptionsItemSelected.
		menu.clear();

		menu.add(Menu.NONE, 1, Menu.NONE, "编辑");
		menu.add(Menu.NONE, 2, Menu.NONE, "删除");
		  menu.add(Menu.NONE, 3, Menu.NONE, "QR二维码");
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, including ids it does not handle.
		switch (item.getItemId()) {
		case 1:{
			// Set before launching so onResume refreshes the gallery after editing.
			needsRefresh = true;
			Intent intent = new Intent(this, EditContactActivity.class);

			// The contact is picked by the flow's selected position, not by currentIndex.
			int position = viewFlow.getSelectedItemPosition();

			long rawId = ContactUtils.getRawContactId(getContentResolver(), contactIds[position]);
			// The editor receives the raw contact URI plus the edit action, authority, item MIME
			// type and caller name as extras.
			intent.putExtra("uri", ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, rawId));
			intent.putExtra("editType", Intent.ACTION_EDIT);
			intent.putExtra("authority", "com.android.contacts");
			intent.putExtra("mimeType", "vnd.android.cursor.item/raw_contact");
			intent.putExtra("editFrom", "GalleryMain");
			startActivity(intent);
			break;
				}
		case 2:{
			// Only shows a confirmation dialog; the positive button hands control to
			// DeleteConfirmListener.
			new AlertDialog.Builder(this)
			.setTitle("删除").setIcon(android.R.drawable.ic_dialog_alert)
			.setMessage("在名片夹中删除选中的名片联系人信息?")
			.setNegativeButton("否", new OptionsDeleteCancelListener(this))
			.setPositiveButton("是", new DeleteConfirmListener(this)).show();
			break;
				}
		case 3:
		{
			

			// Builds a vCard 2.1 text from every data row of the selected contact, one property
			// per line, closed by END:VCARD.
			String qrString = "BEGIN:VCARD\nVERSION:2.1 \n";
		    String mimeType;
		   	
		    int position = viewFlow.getSelectedItemPosition();
		
			long rawId = ContactUtils.getRawContactId(getContentResolver(), contactIds[position]);
		    
		    Uri rawContactUri = ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawId);
			Uri dataUri = Uri.withAppendedPath(rawContactUri, RawContacts.Data.CONTENT_DIRECTORY);
			
			Cursor cur = getContentResolver().query(dataUri, 
					new String[] { RawContacts.Data.MIMETYPE, RawContacts.Data.DATA1, RawContacts.Data.DATA2,
						RawContacts.Data.DATA4, RawContacts.Data.DATA5, RawContacts.Data.DATA6, RawContacts.Data.DATA7,
						RawContacts.Data.DATA8, RawContacts.Data.DATA15, }, null, null, null);
		    if (cur != null && cur.getCount() > 0) {
		        cur.moveToFirst();
		        while (!cur.isAfterLast()) {
		            mimeType = cur.getString(0);
		            // The display name fills both N and FN. Text fields that may hold non-ASCII
		            // characters pass through toByteChars first, while numbers, emails, IM handles
		            // and URLs are added unchanged.
		            if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
		                String name = cur.getString(1);
	                        if (!TextUtils.isEmpty(name)) {
	                        name = toByteChars(name);
		                    qrString = qrString.concat("N;CHARSET=utf-8:").concat(name).concat("\n").concat("FN;CHARSET=utf-8:").concat(name).concat("\n");
	                        }
		            }

		            if(Phone.CONTENT_ITEM_TYPE.equals(mimeType) && cur.getString(2) != null){
						String number = cur.getString(1);
						if(!TextUtils.isEmpty(number)){
							// DATA2 is the phone type and is parsed as an int. Home and work get
							// a work voice line, mobile a cell line, the two fax types fax lines.
							// Any other type is left out.
							if(Integer.parseInt(cur.getString(2)) == Phone.TYPE_HOME)
							{
								qrString += "TEL;TYPE=WORK,VOICE:" + number + "\n";
							}
							else if(Integer.parseInt(cur.getString(2)) == Phone.TYPE_MOBILE)
							{
								qrString += "TEL;CELL:" + number + "\n";
							}
							else if(Integer.parseInt(cur.getString(2)) == Phone.TYPE_WORK)
							{
								qrString += "TEL;TYPE=WORK,VOICE:" + number + "\n";
							}
							else if(Integer.parseInt(cur.getString(2)) == Phone.TYPE_FAX_WORK)
							{
								qrString += "TEL;WORK;FAX:" + number + "\n";
							}
							else if(Integer.parseInt(cur.getString(2)) == Phone.TYPE_FAX_HOME)
							{
								qrString += "TEL;HOME;FAX:" + number + "\n";
							}
						}		
		            }

		            if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
		                email = cur.getString(1);
		                if (!TextUtils.isEmpty((email))) {
		                    qrString += "EMAIL:" + email + "\n";
		                }
		            }
		            
		           // An organization row gives ORG from DATA1 here and TITLE from DATA4 (index 3)
		           // in the next check, each only when non-empty.
		           if(Organization.CONTENT_ITEM_TYPE.equals(mimeType)){
						String company = cur.getString(1);
						if(!TextUtils.isEmpty(company)){
						 company = toByteChars(company);
						 qrString += "ORG:" + company  + "\n";
						}
					}
		        
		            if(Organization.CONTENT_ITEM_TYPE.equals(mimeType)){
						String title = cur.getString(3);
						if(!TextUtils.isEmpty(title)){
						 title = toByteChars(title);
						 qrString += "TITLE:" + title  + "\n";
						}
					}
		            
		            // Postal rows use DATA4 (index 3), then optional DATA7 (index 6) and DATA8
		            // (index 7), joined by semicolons after two empty fields. Example: values A
		            // and B with no DATA8 give "ADR;WORK;CHARSET=utf-8:;;A;B" and a newline; with
		            // no DATA4 the whole row is skipped.
		            if(StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)){
						String address = cur.getString(3);
						if(!TextUtils.isEmpty(address)){
							   address = toByteChars(address);
							   qrString += "ADR;WORK;CHARSET=utf-8:;;" + address;
							   if(!TextUtils.isEmpty(cur.getString(6)))
							   {
								   String street = cur.getString(6);
								   street = toByteChars(street);
								   qrString += ";" + street;
							   }
							   if(!TextUtils.isEmpty(cur.getString(7)))
							   {
								   String postCode = cur.getString(7);
								   postCode = toByteChars(postCode);
								   qrString += ";" + postCode + "\n";
							   }
							   else{
								   qrString+= "\n";
							   }
						}
					}
		            
		        
		            if(Im.CONTENT_ITEM_TYPE.equals(mimeType)){
						String im = cur.getString(1);
						if(!TextUtils.isEmpty(im)){
						 qrString += "IMPP:" + im + "\n";
						}
					}
		            
		            if(Website.CONTENT_ITEM_TYPE.equals(mimeType)){
		            	String website = cur.getString(1);
		            	if(!TextUtils.isEmpty(website)){
		            	qrString += "URL:" + website + "\n";
		            	}
		            }
		            
		            if(Note.CONTENT_ITEM_TYPE.equals(mimeType)){
		            	String note = cur.getString(1);
		            	if(!TextUtils.isEmpty(note)){
		            	  note = toByteChars(note);
		            	  qrString += "NOTE:" + note + "\n";
		            	}
		            }
		            cur.moveToNext();
		        }
		    }
		    if (cur != null) {
		        cur.close();
		    }

		    // Rows of other MIME types add nothing, so a contact with no usable data still yields
		    // the BEGIN, VERSION and END lines.
		    qrString += "END:VCARD";
				
			try {
				// A WriterException from encoding skips both saving and the dialog; it is only
				// logged.
				qrBitmap =  createQrBitmap(qrString);
				// Mounted external storage gets a folder under its root; otherwise a files folder
				// beside the app's data directories is used. mkdir creates one level only.
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
				{
					saveDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ "/ulepai/");
				
					if (!saveDir.exists()) {
						saveDir.mkdir(); 		
					}
				}
				else{
					saveDir = new File(this.getApplicationContext().getFilesDir().getParent() + "/files/");
					if (!saveDir.exists()) {
						saveDir.mkdir(); 
			 				
					}
				}
				try {
					// Any exception from saving or from building the dialog is logged and reported
					// with a short toast.
					saveQrImage(qrString);
					
					View view = LayoutInflater.from(this)
							.inflate(R.layout.dialog_layout, null);
					
				Dialog qrDialog = new AlertDialog.Builder(this).setTitle("通过QR码交换")
								.setView(view)
								.setPositiveButton(
										"共享",
										new  OptionsShareListener(this)
										)
								.show();
						// The image view is looked up after show(), once the dialog has installed
						// the inflated layout.
						ImageView bitmapImage = qrDialog
								.findViewById(R.id.QrCodeImageView);
						
						bitmapImage.setImageBitmap(qrBitmap);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, "二维码保存失败", Toast.LENGTH_SHORT).show();
				}														
			} catch (WriterException e2) {			
				e2.printStackTrace();
			}			
			break;
		}

		
		}

		return true;
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// Handles the same three ids as onOptionsItemSelected, with context-menu cancel and share
		// listeners, and returns the superclass result instead of always true.
		switch (item.getItemId()) {
		case 1:{
			needsRefresh = true;
			Intent intent = new Intent(this, EditContactActivity.class);

			int position = viewFlow.getSelectedItemPosition();

			long rawId = ContactUtils.getRawContactId(getContentResolver(), contactIds[position]);
			intent.putExtra("uri", ContentUris.withAppendedId(ContactsContract.RawContacts.CONTENT_URI, rawId));
			intent.putExtra("editType", Intent.ACTION_EDIT);
			intent.putExtra("authority", "com.android.contacts");
			intent.putExtra("mimeType", "vnd.android.cursor.item/raw_contact");
			intent.putExtra("editFrom", "GalleryMain");
			startActivity(intent);
			break;
				}
		case 2:{
			new AlertDialog.Builder(this)
			.setTitle("删除").setIcon(android.R.drawable.ic_dialog_alert)
			.setMessage("在名片夹中删除选中的名片联系人信息?")
			.setNegativeButton("否", new ContextDeleteCancelListener(this))
			.setPositiveButton("是", new DeleteConfirmListener(this)).show();
			break;
				}
		
		case 3:
		{
			// The vCard assembly below matches the options-menu branch line for line, so a change
			// to the card format has to be made in both places.
			String qrString = "BEGIN:VCARD\nVERSION:2.1 \n";
		    String mimeType;
		   	
		    int position = viewFlow.getSelectedItemPosition();
			
			long rawId = ContactUtils.getRawContactId(getContentResolver(), contactIds[position]);
		    
		    Uri rawContactUri = ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawId);
			Uri dataUri = Uri.withAppendedPath(rawContactUri, RawContacts.Data.CONTENT_DIRECTORY);
			
			Cursor cur = getContentResolver().query(dataUri, 
					new String[] { RawContacts.Data.MIMETYPE, RawContacts.Data.DATA1, RawContacts.Data.DATA2,
						RawContacts.Data.DATA4, RawContacts.Data.DATA5, RawContacts.Data.DATA6, RawContacts.Data.DATA7,
						RawContacts.Data.DATA8, RawContacts.Data.DATA15}, null, null, null);
		    if (cur != null && cur.getCount() > 0) {
		        cur.moveToFirst();
		        while (!cur.isAfterLast()) {
		            mimeType = cur.getString(0);
		            if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) {
		                String name = cur.getString(1);
	                        if (!TextUtils.isEmpty(name)) {
	                        name = toByteChars(name);
		                    qrString = qrString.concat("N;CHARSET=utf-8:").concat(name).concat("\n").concat("FN;CHARSET=utf-8:").concat(name).concat("\n");
	                        }
		            }

		            if(Phone.CONTENT_ITEM_TYPE.equals(mimeType) && cur.getString(2) != null){
						String number = cur.getString(1);
						if(!TextUtils.isEmpty(number)){
							if(Integer.parseInt(cur.getString(2)) == Phone.TYPE_HOME)
							{
								qrString += "TEL;TYPE=WORK,VOICE:" + number + "\n";
							}
							else if(Integer.parseInt(cur.getString(2)) == Phone.TYPE_MOBILE)
							{
								qrString += "TEL;CELL:" + number + "\n";
							}
							else if(Integer.parseInt(cur.getString(2)) == Phone.TYPE_WORK)
							{
								qrString += "TEL;TYPE=WORK,VOICE:" + number + "\n";
							}
							else if(Integer.parseInt(cur.getString(2)) == Phone.TYPE_FAX_WORK)
							{
								qrString += "TEL;WORK;FAX:" + number + "\n";
							}
							else if(Integer.parseInt(cur.getString(2)) == Phone.TYPE_FAX_HOME)
							{
								qrString += "TEL;HOME;FAX:" + number + "\n";
							}
						}		
		            }

		            if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
		                email = cur.getString(1);
		                if (!TextUtils.isEmpty((email))) {
		                    qrString += "EMAIL:" + email + "\n";
		                }
		            }
		            
		           if(Organization.CONTENT_ITEM_TYPE.equals(mimeType)){
						String company = cur.getString(1);
						if(!TextUtils.isEmpty(company)){
						 company = toByteChars(company);
						 qrString += "ORG:" + company  + "\n";
						}
					}
		        
		            if(Organization.CONTENT_ITEM_TYPE.equals(mimeType)){
						String title = cur.getString(3);
						if(!TextUtils.isEmpty(title)){
						 title = toByteChars(title);
						 qrString += "TITLE:" + title  + "\n";
						}
					}
		            
		            if(StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)){
						String address = cur.getString(3);
						if(!TextUtils.isEmpty(address)){
							   address = toByteChars(address);
							   qrString += "ADR;WORK;CHARSET=utf-8:;;" + address;
							   if(!TextUtils.isEmpty(cur.getString(6)))
							   {
								   String street = cur.getString(6);
								   street = toByteChars(street);
								   qrString += ";" + street;
							   }
							   if(!TextUtils.isEmpty(cur.getString(7)))
							   {
								   String postCode = cur.getString(7);
								   postCode = toByteChars(postCode);
								   qrString += ";" + postCode + "\n";
							   }
							   else{
								   qrString+= "\n";
							   }
						}
					}
		            
		        
		            if(Im.CONTENT_ITEM_TYPE.equals(mimeType)){
						String im = cur.getString(1);
						if(!TextUtils.isEmpty(im)){
						 qrString += "IMPP:" + im + "\n";
						}
					}
		            
		            if(Website.CONTENT_ITEM_TYPE.equals(mimeType)){
		            	String website = cur.getString(1);
		            	if(!TextUtils.isEmpty(website)){
		            	qrString += "URL:" + website + "\n";
		            	}
		            }
		            
		            if(Note.CONTENT_ITEM_TYPE.equals(mimeType)){
		            	String note = cur.getString(1);
		            	if(!TextUtils.isEmpty(note)){
		            	  note = toByteChars(note);
		            	  qrString += "NOTE:" + note + "\n";
		            	}
		            }
		            cur.moveToNext();
		        }
		    }
		    if (cur != null) {
		        cur.close();
		    }

		    qrString += "END:VCARD";
				
			try {
				// Save location, file name and dialog match the options branch; only the share
				// listener differs.
				qrBitmap =  createQrBitmap(qrString);
				if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
				{
					saveDir = new File(Environment.getExternalStorageDirectory().getAbsolutePath()+ "/ulepai/");
				
					if (!saveDir.exists()) {
						saveDir.mkdir(); 		
					}
				}
				else{
					saveDir = new File(this.getApplicationContext().getFilesDir().getParent() + "/files/");
					if (!saveDir.exists()) {
						saveDir.mkdir(); 
			 				
					}
				}
				try {
					saveQrImage(qrString);
					
					View view = LayoutInflater.from(this)
							.inflate(R.layout.dialog_layout, null);
					
				Dialog qrDialog = new AlertDialog.Builder(this).setTitle("通过QR码交换")
								.setView(view)
								.setPositiveButton(
										"共享",
										new  ContextShareListener(this)
										)
								.show();
						ImageView bitmapImage = qrDialog
								.findViewById(R.id.QrCodeImageView);
						
						bitmapImage.setImageBitmap(qrBitmap);
				} catch (Exception e) {
					e.printStackTrace();
					Toast.makeText(this, "二维码保存失败", Toast.LENGTH_SHORT).show();
				}														
			} catch (WriterException e2) {			
				e2.printStackTrace();
			}			
			break;
		}
		}

		return super.onContextItemSelected(item);
	}
}
