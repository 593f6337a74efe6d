/*
 * Shows the contacts of the uleMymp group page by page in a ViewFlow and offers edit, delete,
 * share, new-contact, picture and QR-code actions for the page on screen. onCreate wires the
 * views, restores the stored selection from the ulemymp preferences and starts the group query
 * through queryHandler; refreshAdapter then builds a fresh adapter from the ids it receives. The
 * flags needRefresh and pendingReload are set before leaving for another screen and tell onResume
 * whether to redraw the adapter or rerun the query, and the global UleApplication.contactsChanged
 * flag also forces a rerun. The page picked with the switch button is written back to preferences
 * in onPause. Menu and context-menu actions map the selected page to an entry of contactIds.
 */
package com.selrevio.app;

import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Im;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.provider.ContactsContract.RawContacts;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.Writer;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.selrevio.camera.CameraActivity;
import com.selrevio.contacts.ViewFlow;
import com.selrevio.contacts.ContactUtils;
import com.selrevio.contacts.ContactsCallback;
import com.selrevio.contacts.ui.EditContactActivity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Hashtable;

public class Mymp extends UleAppBaseActivity implements View.OnClickListener, ContactsCallback
{
   /**
    * Set to this at the very start of onCreate, so ViewConfiguration.get and the camera intent in
    * onContextItemSelected can use it.
    */
   private Context context;
   
   ViewFlow viewFlow;
   ImageView toggleButton;
   UleAppImageView moreButton;
   
   ContactListAdapter adapter;
   
   /**
    * Set by the edit actions; onResume then calls notifyDataSetChanged once and clears it whether
    * or not it was set.
    */
   private boolean needRefresh = false;
   /**
    * Set before opening the camera, the picture viewer or a new contact; onResume then keeps the
    * current page and reruns the query, and clears the flag.
    */
   private boolean pendingReload = false;
   /**
    * Page handed to viewFlow.setAdapter by refreshAdapter; onResume captures the selected page
    * here before each reload so the same page shows afterwards.
    */
   int currentPosition = 0;
	String filePath = null;	
   
	File qrDir;	//二维码目录
	Bitmap qrBitmap;	//二维码图片

	Hashtable cache = new Hashtable<>();
	/**
	 * Holds the share text last built by a share action; each share overwrites it.
	 */
	String txtShare = "";
	private int pageMode = 2;
	/**
	 * Defaults to true, so if the reflection lookup in onCreate throws, the more button stays
	 * hidden.
	 */
	boolean hasPermanentMenuKey = true;

	/**
	 * 将二维码图片保存到二维码目录
	 */
	private void saveQrCode(String url) throws IOException {
		// The file name is fixed, so each save overwrites the previous image; qrDir and qrBitmap
		// must both be set first, which the contact_erweima click does before calling.
		File file = new File(qrDir.getPath() + "/" + "twocode.png");
		// createNewFile leaves an existing file in place, and the FileOutputStream below then
		// truncates it.
		file.createNewFile();
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			// Rethrown so the caller's catch shows the save-failed toast and skips the dialog.
			throw e;
		}
		// PNG is lossless, so the quality argument of 100 has no effect.
		qrBitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
		// Flush and close failures are only logged, so the caller still goes on to show the
		// dialog.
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
	 * 将文字生成二维码
	 * 
	 * @param str
	 *            生成二维码包含的信息
	 * @return 返回二维码图片
	 * @throws WriterException
	 */
	public Bitmap encodeQrCode(String str) throws WriterException {
		Writer writer = new MultiFormatWriter();
		// The loops below read the size back from the matrix instead of assuming 120 by 120.
		int height = 120;
		int width = 120;
		BitMatrix matrix = writer.encode(str, BarcodeFormat.QR_CODE, width,
				height);

		int mwidth = matrix.getWidth();
		int mheight = matrix.getHeight();
		// A new int array is all zeros, which is fully transparent in ARGB_8888, so only dark
		// modules are painted black and light modules stay transparent; the index is row-major,
		// e.g. x=5, y=2 in a 120-wide matrix is 2*120+5 = 245.
		int[] pixels = new int[mwidth * mheight];
		for (int y = 0; y < mheight; y++) {
			for (int x = 0; x < mwidth; x++) {
				if (matrix.get(x, y))
					pixels[y * mwidth + x] = Color.BLACK;
			}
		}
		
		Bitmap bitmap = Bitmap.createBitmap(mwidth, mheight,
				Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, mwidth, 0, 0, mwidth, mheight);

		return bitmap;
	}
  /**
   * A projection of only the columns necessary for the texts and icon of
   * interest.
   */
   String[] getProjection(){
	  // Same array for every call; reloadContacts passes it as the query projection.
	  return contactProjection;
   }
   static final String[] contactProjection = new String[]
   {
      ContactsContract.RawContacts._ID,
      ContactsContract.RawContacts.DISPLAY_NAME_PRIMARY,
      ContactsContract.Contacts.DISPLAY_NAME,
      ContactsContract.Contacts.SORT_KEY_PRIMARY,
      ContactsContract.Contacts.STARRED,
      ContactsContract.Contacts.TIMES_CONTACTED,
      ContactsContract.Contacts.CONTACT_PRESENCE,
      ContactsContract.Contacts.PHOTO_ID,
      ContactsContract.Contacts.LOOKUP_KEY,
      RawContacts.PHONETIC_NAME,
      ContactsContract.Contacts.HAS_PHONE_NUMBER
  };
  private Uri groupUri;
  /**
   * Null until setGroupUri runs, so onCreate calls setGroupUri before reloadContacts.
   */
  private Uri getGroupUri()
  {
  	return this.groupUri;
  }
  private void setGroupUri(String groupName)
  {
  	// The group name becomes the last path segment of ContactsContract.Contacts.CONTENT_GROUP_URI.
  	this.groupUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_GROUP_URI, groupName);
  }
  private String getGroupSelection()
  {
  	// Keeps only contacts with a group_membership row in view_data whose data2 is 'uleMymp'; the
  	// name is written into the SQL text, so it does not follow the argument given to setGroupUri,
  	// and the leading 1=1 has no effect on the result.
  	return "1=1 and _id in( select contact_id from view_data where data2 =  'uleMymp' and mimetype='vnd.android.cursor.item/group_membership')";
  }
  void reloadContacts(){
	  // The cancel and the start share token 42, so the cancel is aimed at a query this method
	  // started earlier.
	  queryHandler.cancelOperation(42);
	  queryHandler.setLoaded(false);

      String[] projection = getProjection();
      Uri contactUri = getGroupUri();
      
      // No selection arguments, cookie or sort order are given, so all filtering comes from
      // getGroupSelection.
      queryHandler.startQuery(42,
              null,
              contactUri,
              projection, 
              getGroupSelection(),
              null, 
              null);
  }
  
  ContactQueryHandler queryHandler;
  void refreshAdapter(final long[] ids)
  {
  	// A new adapter replaces the old one on every call, and currentPosition picks the page
  	// viewFlow shows first.
  	adapter = new ContactListAdapter(this, this, ids);
  	viewFlow.setAdapter(adapter, currentPosition);
    // The more button shows only on devices without a menu key and only when ids is not null;
    // otherwise it is hidden.
    if(ids != null && ids.length >=0 && !this.hasPermanentMenuKey) moreButton.setVisibility(View.VISIBLE);
      else moreButton.setVisibility(View.GONE);
  }

  public void ViewFlowRemoveView(View view) {}
  
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) 
  {
	  switch (requestCode) 
	  {
	  	// Request code 6 comes from the image picker started by context item 13.
	  	case 6:
	  		/* 从相册选取名片封面 */
	  		if(data != null)
	        {
	            Uri originalUri = data.getData();
	            if(originalUri != null)
	            {
	                // Set so that returning here from ViewPictureActivity reruns the contact query
	                // in onResume.
	                pendingReload = true;
	            
	            	Intent intent = new Intent(this, ViewPictureActivity.class);
	            	intent.setData(originalUri);
	            	intent.putExtra("groupName", UleApplication.getGroupName());
	            	startActivity(intent);
	            }
	        }
	  		break;
	  	default: break;
	  }	     
  }

  
  @Override
  public void onClick(View view) 
   {

      switch(view.getId())
      {
          case R.id.mymp_plus:
              startNewContact();
              break;
          case R.id.switch_btn:
              // The tag is 0 for off and 1 for on; onCreate sets it to 0, so this cast always
              // finds an Integer.
              int btnStatus = (Integer)toggleButton.getTag();
              // The last adapter position is left out here as in onPrepareOptionsMenu, so the
              // switch does nothing on that page.
              if (viewFlow.getSelectedItemPosition() != adapter.getCount() - 1) {
            	  if (btnStatus == 1) {
                      // Turning the switch off stores -1, which saveSelection writes as no
                      // selection.
                      checkedPosition = -1;
                      toggleButton.setTag(0);
                      toggleButton.setBackgroundResource(R.drawable.default_switch_bg);
                  } else {
                      // Turning it on records this page and the name shown on it, both written out
                      // by saveSelection in onPause.
                      checkedPosition = viewFlow.getSelectedItemPosition();
                      toggleButton.setTag(1);
                      toggleButton.setBackgroundResource(R.drawable.choose_switch_bg);
                      TextView tv = viewFlow.getChildAt(checkedPosition).findViewById(R.id.mymp_item_name);
                      selectedName = (String)tv.getText(); 
                  }
              }
              break;
          case R.id.contact_erweima:
      	    	try {
					// The clicked view's tag holds the text to encode; a WriterException is only
					// logged and skips saving and the dialog.
					qrBitmap = encodeQrCode((String)view.getTag());
					// With external storage mounted the image goes to the ulepai folder there,
					// otherwise to the app's own files directory; mkdir creates only that last
					// folder level.
					if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
    	    		{
    	    			//SD卡存在的情况下
    	    	 		String paisheDir = Environment.getExternalStorageDirectory().getAbsolutePath()
    	    	 				+ "/ulepai/";
    	    	 		qrDir = new File(paisheDir);
    	    	 		if (!qrDir.exists()) 
    	    	 		{
    	    	 			qrDir.mkdir();
    	    	 		}
    	    	 	}else
    	    	 	{
    	    	 		//SD卡不存在的情况下
    	    	 		String paisheDir = this.getApplicationContext().getFilesDir().getParent()+"/files/";
    	    	 		qrDir = new File(paisheDir);
    	    	 		if (!qrDir.exists()) 
    	    	 		{
    	    	 			qrDir.mkdir();
    	    	 		}
    	    	 	}
					try {
						saveQrCode(filePath);
						LayoutInflater factory = LayoutInflater.from(Mymp.this);
						View dialogView =  factory.inflate(R.layout.contact_erweima_item, null);
						// The share button is handled by ShareClickListener.
						AlertDialog dialog = new AlertDialog.Builder(Mymp.this)
						.setView(dialogView)
						.setPositiveButton("分享", new ShareClickListener(Mymp.this)).show();
						// Looked up after show(), once the dialog has built its content view.
						ImageView image = dialog.findViewById(R.id.erweima_item_pic);
						image.setImageBitmap(qrBitmap);
					} catch (Exception e) {
						e.printStackTrace();
						Toast.makeText(Mymp.this, "二维码保存失败", Toast.LENGTH_SHORT).show();
					}  
				} catch (WriterException e) {
					e.printStackTrace();
				}
            break;
          case R.id.mymp_item_more:
              view.showContextMenu();
              break;
          default:
              break;
      }
   }
   
  /**
   * Index into contactIds of the page chosen with the switch, or -1 when none is chosen.
   */
  int checkedPosition = -1;
  long [] contactIds;
  String selectedName;
  /**
   * Filled by loadSelection from preferences, -1 when nothing was stored.
   */
  long selectedId = -1L;
  /**
   * Menu.FIRST is 1, so these ids are 1 to 4. NEW opens a new contact.
   */
  private static final int MENU_ITEM_EDIT = Menu.FIRST;
  private static final int MENU_ITEM_DELETE = Menu.FIRST+1;
  private static final int MENU_ITEM_SHARE = Menu.FIRST+2;
  private static final int MENU_ITEM_NEW = Menu.FIRST+3;
  
  private void loadSelection() {
      // The defaults -1 and "" mean no selection was stored.
      SharedPreferences sp = getSharedPreferences("ulemymp", MODE_PRIVATE);
      selectedId = sp.getLong("mymp_select_id", -1);
      selectedName = sp.getString("mymp_select_name", "");
  }
  private void saveSelection() {
      SharedPreferences sp = getSharedPreferences("ulemymp", MODE_PRIVATE);
      SharedPreferences.Editor edit = sp.edit();
      // Example: checkedPosition 2 with contactIds {10, 11, 12} stores id 12 and selectedName;
      // otherwise the value of checkedPosition, -1 after the switch is turned off, is stored with
      // an empty name.
      if (checkedPosition >= 0 && contactIds.length > 0) {
    	  edit.putLong("mymp_select_id", contactIds[checkedPosition]);
          edit.putString("mymp_select_name", selectedName);
      } else {
    	  edit.putLong("mymp_select_id", checkedPosition);
    	  edit.putString("mymp_select_name", "");
      }
      // commit writes synchronously; its boolean result is ignored.
      edit.commit();
  }
  @Override
  public void onCreate(Bundle savedInstanceState) {
		context = this;
	  super.onCreate(savedInstanceState);
      // requestWindowFeature has to come before setContentView or Android throws.
      requestWindowFeature(Window.FEATURE_NO_TITLE);
      setContentView(R.layout.mymp);
      
      viewFlow = findViewById(R.id.viewflow);
      viewFlow.callback = this;
      toggleButton = findViewById(R.id.switch_btn);
      toggleButton.setTag(0);
      toggleButton.setOnClickListener(this);
      moreButton = findViewById(R.id.item_more_btn);
      /* 有Menu键时隐藏更多按钮，否则显示并通过上下文菜单提供操作 */
      try 
      {
	      // The method is looked up by name through reflection; String.valueOf then parseBoolean
	      // turns the returned Boolean into the field's value, and any exception keeps the default
	      // true.
	      ViewConfiguration viewconfiguration = ViewConfiguration.get(context);
	      Method method = viewconfiguration.getClass().getMethod("hasPermanentMenuKey");
	      if(method!=null)
	      {
	          Object obj=method.invoke(viewconfiguration);
	          this.hasPermanentMenuKey = Boolean.parseBoolean(String.valueOf(obj));
	      }
      }catch(Exception ex){}
      if(this.hasPermanentMenuKey) moreButton.setVisibility(View.GONE); 
      else{
	      moreButton.setVisibility(View.VISIBLE);
	      // Only devices without a menu key get these listeners, since the more button is their
	      // way to the actions.
	      moreButton.setMenuListener(new ImageViewMenuListener(this));
	      moreButton.setOnCreateContextMenuListener(new ContextMenuCreateListener(this));
      }
      viewFlow.setOnViewSwitchListener(new ViewFlowChangeListener(this));
      viewFlow.setOnHierarchyChangeListener(new HierarchyChangeListener(this));
      // The order matters: the stored selection is loaded and the group URI set before the first
      // query starts.
      loadSelection();
      setGroupUri("uleMymp");
      queryHandler = new ContactQueryHandler(this, this);
      reloadContacts();
   }

  @Override
  protected void onResume() {
    super.onResume();	
  
    if(needRefresh)
    {
    	Log.i("onResume", "bb");
        adapter.notifyDataSetChanged();
    }
    needRefresh = false;
    
    if(pendingReload)
    {
        // Captured before the reload so refreshAdapter reopens the same page.
        currentPosition = viewFlow.getSelectedItemPosition();
        
        reloadContacts();
        
        pendingReload = false;
    }
    if (UleApplication.contactsChanged) {
        // Cleared before reloading so a later resume does not reload again for the same change.
        UleApplication.contactsChanged = false;
        currentPosition = viewFlow.getSelectedItemPosition();
        reloadContacts();
    }
  }
  
  @Override
  protected void onPause() {
    super.onPause();
    // Saved on every pause, so the switch choice survives leaving the activity.
    saveSelection();
  }
  
  @Override
  protected void onStop() {
    super.onStop();

  }
  
  @Override
  protected void onDestroy() {
	  super.onDestroy();
  }
  
  @Override
   public boolean onPrepareOptionsMenu(Menu menu) 
   {
      int selectedItem = viewFlow.getSelectedItemPosition();

      // The menu is rebuilt on each showing, so items never pile up and the last page gets none.
      menu.clear();
      
      if (selectedItem != adapter.getCount() - 1)
      {
    	  menu.add(0,MENU_ITEM_EDIT,0,"编辑");
    	  menu.add(0,MENU_ITEM_DELETE,0,"删除");
    	  menu.add(0,MENU_ITEM_SHARE,0,"共享");
      }

      return super.onPrepareOptionsMenu(menu);
   }

  private void startNewContact()
  {
  	Intent intent = new Intent(this, EditContactActivity.class);
      // ACTION_INSERT tells EditContactActivity to create a contact, and editFrom passes the
      // current group name.
      intent.putExtra("editType", Intent.ACTION_INSERT);
      intent.putExtra("editFrom", UleApplication.getGroupName());
      startActivityForResult(intent, 1);
  }
  
  @Override
  public boolean onOptionsItemSelected(MenuItem item) 
  {
      Uri uri;
      switch (item.getItemId()) 
      {
          case MENU_ITEM_EDIT:
              needRefresh = true;
              Intent intent = new Intent(this, EditContactActivity.class);
              
              int selectedItem = viewFlow.getSelectedItemPosition();
              // The selected page index is used directly as the index into contactIds.
              long contactId = contactIds[selectedItem];
              // The editor is given a raw contact URI, so the contact id is first mapped to its
              // raw contact id.
              long rawContactId = ContactUtils.getRawContactId(getContentResolver(), contactId);
              intent.putExtra("uri", ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId));
              intent.putExtra("editType", Intent.ACTION_EDIT);
              intent.putExtra("authority", "com.android.contacts");
              intent.putExtra("mimeType", RawContacts.CONTENT_ITEM_TYPE);
              intent.putExtra("editFrom", UleApplication.getGroupName());
              
              startActivity(intent);
              break;
          case MENU_ITEM_DELETE:
              	new AlertDialog.Builder(this)
              	.setTitle("删除")
              	.setIcon(android.R.drawable.ic_dialog_alert)
              	.setMessage("在名片夹中删除选中的名片联系人信息?")
              	.setNegativeButton("否",new OptionsDeleteCancelListener(this))
              	.setPositiveButton("是",   
           		new ConfirmDeleteListener(this))
           		.show();	
              break;
          case MENU_ITEM_SHARE:
              	String name = "";
              	String homePhone= "";
              	String mPhoneNumber= "";
              	String faxNumber = "";
              	String title = "";
              	String addr = "";
              	String company = "";
              	String qq = "";
              	String email = "";
              	String url = "";
        		int sharedItem = viewFlow.getSelectedItemPosition();
                 long sharedContactId = contactIds[sharedItem];
                 long sharedRawContactId = ContactUtils.getRawContactId(getContentResolver(), sharedContactId);
            	 uri = ContentUris.withAppendedId(RawContacts.CONTENT_URI, sharedRawContactId);
        		// The data subdirectory of a raw contact holds one row for each name, phone, email
        		// and other item.
        		Uri dataUri = Uri.withAppendedPath(uri,
        		RawContacts.Data.CONTENT_DIRECTORY);
        		// Column indexes used below: 0 is MIMETYPE, 1 is DATA1, 2 is DATA2, which holds
        		// the phone type, and 3 is DATA4, read as the organization title.
        		Cursor cursor = getContentResolver().query(
        		dataUri,
        		new String[] { RawContacts.Data.MIMETYPE,
        		RawContacts.Data.DATA1,
        		RawContacts.Data.DATA2,
        		RawContacts.Data.DATA4,  //TITLE
        		RawContacts.Data.DATA5, 
        		RawContacts.Data.DATA6, 
        		RawContacts.Data.DATA7, 
        		RawContacts.Data.DATA8,
        		RawContacts.Data.DATA15}, null, null, null);
        		
        		// Each later row of the same kind overwrites the earlier value, so only the last
        		// email, address, QQ or website is shared.
        		if (cursor != null && cursor.getCount() > 0) 
        		{
        		cursor.moveToFirst();
        		while (!cursor.isAfterLast()) 
        		{
        		String mimeType = cursor.getString(0);
        		if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) 
        		{
        		String dn = cursor.getString(1);
        		if (!TextUtils.isEmpty(dn)) 
        		{
        			name = "姓名:"+dn;
        		}
        		}
        		if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) 
        		{
        		// The phone type comes back as text and is parsed, e.g. "2" equals
        		// Phone.TYPE_MOBILE and fills the mobile line.
        		String dt = cursor.getString(2);
        		if (dt != null) 
        		{
        		String number = cursor.getString(1);
        		if (!TextUtils.isEmpty(number)) 
        		{
        		// Only home, mobile and work fax numbers are kept, and work fax numbers go into
        		// faxNumber under the 传真 label. Other phone types are dropped.
        		if (Integer.parseInt(dt) == Phone.TYPE_HOME) 
        		{
        			homePhone = "电话:"+number;
        		} 
        		else 
        			if (Integer.parseInt(dt) == Phone.TYPE_MOBILE) 
        			{
        				mPhoneNumber = "手机:"+number;
        			} 
        			else if (Integer.parseInt(dt) == Phone.TYPE_FAX_WORK) 
        			{
        				faxNumber = "传真:"+number;
        			}
        		}
        		}
        		}
        		if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) 
        		{
        		String email1 = cursor.getString(1);
        		if (!TextUtils.isEmpty(email1)) 
        		{
        			email = "邮箱:"+email1;
        		}
        		}
        		if (Organization.CONTENT_ITEM_TYPE.equals(mimeType)) 
        		{
        		String company1 = cursor.getString(1);
        		if (!TextUtils.isEmpty(company1)) 
        		{
        			company = "公司:"+company1;
        		}
        		}
        		// Organization rows give both fields: DATA1 is the company and column 3 is the
        		// title.
        		if (Organization.CONTENT_ITEM_TYPE.equals(mimeType)) 
        		{
        		String title1 = cursor.getString(3);
        		if (!TextUtils.isEmpty(title1)) 
        		{
        			title = "职位:"+title1;
        		}
        		}
        		if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) 
        		{
        		String addr1 = cursor.getString(1);
        		if (!TextUtils.isEmpty(addr1)) 
        		{
        			addr = "地址:"+addr1;
        		}
        		}
        		if (Im.CONTENT_ITEM_TYPE.equals(mimeType)) 
        		{
        		String qq1 = cursor.getString(1);
        		if (!TextUtils.isEmpty(qq1)) 
        		{
        			qq = "QQ:"+qq1;
        		}
        		}
        		if (Website.CONTENT_ITEM_TYPE.equals(mimeType)) 
        		{
            		String web = cursor.getString(1);
            		if (!TextUtils.isEmpty(web)) 
            		{	
            			url = "网址:"+web;
            		}
        		}
        		cursor.moveToNext();
        		}
        		}
        		if (cursor != null) 
        		{
        		cursor.close();
        		}
        		
        		// Empty fields still keep their line break, so with only a name and a mobile
        		// number the text is the name line, two empty lines, the mobile line, then six
        		// more line breaks.
        		txtShare = name+"\n"
        				+title+"\n"
        				+homePhone+"\n"
        				+mPhoneNumber+"\n"
        				+faxNumber+"\n"
        				+company+"\n"
        				+email+"\n"
        				+addr+"\n"
        				+qq+"\n"
        				+url;
        		Intent share = new Intent(Intent.ACTION_SEND);
        		// FLAG_ACTIVITY_NEW_TASK is added to the share intent before it is wrapped in the
        		// chooser.
        		share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		share.setType("text/plain");
        		share.putExtra(Intent.EXTRA_TEXT, txtShare);
        		// The chooser title is the mymp_sharetitle string resource.
        		startActivity(Intent.createChooser(share, getString(R.string.mymp_sharetitle)));
              break;
          case MENU_ITEM_NEW:
      	    // Set so that the list is queried again on return from the editor.
      	    pendingReload = true;
      	    startNewContact();
      	    break;
          default: break;
      }

      return true;
  }

  @Override
  public boolean onContextItemSelected(MenuItem item) 
  {
      switch (item.getItemId())
      {
          case MENU_ITEM_EDIT:
              needRefresh = true;
              Intent intent = new Intent(this, EditContactActivity.class);
              
              int selectedItem = viewFlow.getSelectedItemPosition();
              long contactId = contactIds[selectedItem];
              long rawContactId = ContactUtils.getRawContactId(getContentResolver(), contactId);
              intent.putExtra("uri", ContentUris.withAppendedId(RawContacts.CONTENT_URI, rawContactId));
              intent.putExtra("editType", Intent.ACTION_EDIT);
              // Same authority as the literal used in onOptionsItemSelected.
              intent.putExtra("authority", ContactsContract.AUTHORITY);
              intent.putExtra("mimeType", RawContacts.CONTENT_ITEM_TYPE);
              intent.putExtra("editFrom", UleApplication.getGroupName());
              
              startActivity(intent);
              
              
              break;
          case MENU_ITEM_DELETE:
              	new AlertDialog.Builder(this)
              	.setTitle("删除")
              	.setIcon(android.R.drawable.ic_dialog_alert)
              	.setMessage("在名片夹中删除选中的名片联系人信息?")
              	.setNegativeButton("否",new ContextDeleteCancelListener(this))
              	.setPositiveButton("是",   
           		new ConfirmDeleteListener(this))
           		.show();	break;
          // This builds the same share text as MENU_ITEM_SHARE in onOptionsItemSelected; keep
          // the two in step.
          case MENU_ITEM_SHARE:
              	String name = "";
              	String homePhone= "";
              	String mPhoneNumber= "";
              	String faxNumber = "";
              	String title = "";
              	String addr = "";
              	String company = "";
              	String qq = "";
              	String email = "";
              	String url = "";
        		int sharedItem = viewFlow.getSelectedItemPosition();
                 long sharedContactId = contactIds[sharedItem];
                 long sharedRawContactId = ContactUtils.getRawContactId(getContentResolver(), sharedContactId);
            	 Uri uri = ContentUris.withAppendedId(RawContacts.CONTENT_URI, sharedRawContactId);
        		Uri dataUri = Uri.withAppendedPath(uri,
        		RawContacts.Data.CONTENT_DIRECTORY);
        		Cursor cursor = getContentResolver().query(
        		dataUri,
        		new String[] { RawContacts.Data.MIMETYPE,
        		RawContacts.Data.DATA1,
        		RawContacts.Data.DATA2,
        		RawContacts.Data.DATA4,  //TITLE
        		RawContacts.Data.DATA5, 
        		RawContacts.Data.DATA6, 
        		RawContacts.Data.DATA7, 
        		RawContacts.Data.DATA8,
        		RawContacts.Data.DATA15}, null, null, null);
        		if (cursor != null && cursor.getCount() > 0) 
        		{
        		cursor.moveToFirst();
        		while (!cursor.isAfterLast()) 
        		{
        		String mimeType = cursor.getString(0);
        		if (StructuredName.CONTENT_ITEM_TYPE.equals(mimeType)) 
        		{
        		String dn = cursor.getString(1);
        		if (!TextUtils.isEmpty(dn)) 
        		{
        			name = "姓名:"+dn;
        		}
        		}
        		if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) 
        		{
        		String dt = cursor.getString(2);
        		if (dt != null) 
        		{
        		String number = cursor.getString(1);
        		if (!TextUtils.isEmpty(number)) 
        		{
        		if (Integer.parseInt(dt) == Phone.TYPE_HOME) 
        		{
        			homePhone = "电话:"+number;
        		} 
        		else 
        			if (Integer.parseInt(dt) == Phone.TYPE_MOBILE) 
        			{
        				mPhoneNumber = "手机:"+number;
        			} 
        			else if (Integer.parseInt(dt) == Phone.TYPE_FAX_WORK) 
        			{
        				faxNumber = "传真:"+number;
        			}
        		}
        		}
        		}
        		if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) 
        		{
        		String email1 = cursor.getString(1);
        		if (!TextUtils.isEmpty(email1)) 
        		{
        			email = "邮箱:"+email1;
        		}
        		}
        		if (Organization.CONTENT_ITEM_TYPE.equals(mimeType)) 
        		{
        		String company1 = cursor.getString(1);
        		if (!TextUtils.isEmpty(company1)) 
        		{
        			company = "公司:"+company1;
        		}
        		}
        		if (Organization.CONTENT_ITEM_TYPE.equals(mimeType)) 
        		{
        		String title1 = cursor.getString(3);
        		if (!TextUtils.isEmpty(title1)) 
        		{
        			title = "职位:"+title1;
        		}
        		}
        		if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) 
        		{
        		String addr1 = cursor.getString(1);
        		if (!TextUtils.isEmpty(addr1)) 
        		{
        			addr = "地址:"+addr1;
        		}
        		}
        		if (Im.CONTENT_ITEM_TYPE.equals(mimeType)) 
        		{
        		String qq1 = cursor.getString(1);
        		if (!TextUtils.isEmpty(qq1)) 
        		{
        			qq = "QQ:"+qq1;
        		}
        		}
        		if (Website.CONTENT_ITEM_TYPE.equals(mimeType)) 
        		{
            		String web = cursor.getString(1);
            		if (!TextUtils.isEmpty(web)) 
            		{	
            			url = "网址:"+web;
            		}
        		}
        		cursor.moveToNext();
        		}
        		}
        		if (cursor != null) 
        		{
        		cursor.close();
        		}
        		
        		txtShare = name+"\n"
        				+title+"\n"
        				+homePhone+"\n"
        				+mPhoneNumber+"\n"
        				+faxNumber+"\n"
        				+company+"\n"
        				+email+"\n"
        				+addr+"\n"
        				+qq+"\n"
        				+url;
        		Intent share = new Intent(Intent.ACTION_SEND);
        		share.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        		share.setType("text/plain");
        		share.putExtra(Intent.EXTRA_TEXT, txtShare);
        		startActivity(Intent.createChooser(share, getString(R.string.mymp_sharetitle)));
              break;

          // Ids 12 to 15 are handled only here and not in the options menu; each returns true
          // itself instead of reaching the superclass call.
          case 12:
     	    // Set so that photos taken in CameraActivity appear after returning here.
     	    pendingReload = true;
    		Intent cameraIntent = new Intent(context, CameraActivity.class);
    		ExitApplication.getInstance().removeActivity(CameraActivity.class.getSimpleName());
    		cameraIntent.putExtra("groupName", UleApplication.getGroupName());
    		startActivity(cameraIntent);
    	return true;
    	case 13:
    	Intent pickIntent = new Intent(Intent.ACTION_PICK, null);
    	pickIntent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
    	// Request code 6 sends the chosen image through onActivityResult to ViewPictureActivity.
    	startActivityForResult(pickIntent,6);
    	return true;
    	case 14:
    	// Item 14 is consumed with no action.
    	return true;
    	case 15:
    	pendingReload = true;
    	startNewContact();
    	return true;
          default: break;
      }
      
      // Edit, delete and share break out to here, so their return value comes from the superclass.
      return super.onContextItemSelected(item);
  }
}
