/*
 * Holds one post as a row of the Posts table, together with the image URIs, file paths and MIME
 * types attached to it, and prepares its message for sending. Column values go through the Entity
 * base getters and setters. Images enter through addImageUri and addImageInfo, or are restored
 * from the comma-joined paths column by loadPaths, which setPaths writes. getDivideMessage hands
 * out the message in MAX_LENGTH chunks over repeated calls, using mDivideIndex as a cursor.
 * getFileData reads the same cursor so that images go only with the first chunk, and getDivideSize
 * predicts how many calls a divided message takes.
 */
package net.calretor.bridge.entities;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.calretor.bridge.models.PostModel;
import net.calretor.bridge.util.Const;
import net.calretor.bridge.util.PreferenceHelper;
import net.calretor.bridge.util.image.ImageUtil;
import net.calretor.framework.app.data.entity.Entity;
import net.calretor.framework.app.data.entity.EntityColumn;
import net.calretor.framework.util.StringUtil;

public class PostEntity extends Entity implements Serializable{
	public static final String TABLE_NAME = "Posts";
	/**
	 * Longest chunk getDivideMessage returns. 0 turns splitting off, both there and in
	 * getDivideSize.
	 */
	public int MAX_LENGTH = 150;
	/**
	 * Cursor for getDivideMessage: the number of the next chunk it returns. It goes back to 0
	 * after the last chunk, and while it is above 0 getFileData attaches no image.
	 */
	public int mDivideIndex = 0;
	public int mDivideSize = 0;
	public static final String COL_ID = "auto_no", COL_TITLE = "title",
			COL_IMAGE_URL = "col_image_url",COL_MESSAGE = "message",
			COL_CREATED = "created", COL_MODIFIED = "modified",
			COL_PATHS = "paths",COL_ERROR = "error", COL_ERROR_SYS = "errorsys",
			COL_STATUS = "status",COL_SENDED = "sended", COL_RESERVED = "reserved",
			COL_PARENT_ID = "parentId",COL_RELATION_ID = "relationId",
			COL_OPTIONS = "options", COL_ORDER="sort_order";
	/**
	 * Must be set before getMessageWithoutTags, which reads its hashtag preference through this
	 * context rather than taking one as an argument.
	 */
	public Context mContex ;
	File mCropImage;
	protected String mimeType;
	/**
	 * Per-service send flags, all true on a new entity; copyEntity does not carry them over.
	 */
	boolean isPostFaceBook = true;
	boolean isPostTwitter = true;
	boolean isPostEvernote = true;
	boolean isPostInstagram =  true;
	boolean isPostTumblr = true;
    boolean isPostOnenote = true;
	boolean isPostMixi = true;

	public boolean isPostInstagram() {
		return isPostInstagram;
	}

	public boolean isPostOnenote() {
		return isPostOnenote;
	}

	public void setPostInstagram(boolean isPostInstagram) {
		this.isPostInstagram = isPostInstagram;
	}

	public boolean isPostTumblr() {
		return isPostTumblr;
	}

	public void setPostTumblr(boolean isPostTumblr) {
		this.isPostTumblr = isPostTumblr;
	}

	public boolean isPostMixi() {
		return isPostMixi;
	}

	public void setPostMixi(boolean isPostMixi) {
		this.isPostMixi = isPostMixi;
	}

    /**
     * Attached images in the order they were added. Being transient, it is null after
     * deserialization, which hasImage and getImageCnt treat as no images.
     */
    transient List<Uri> mImageUriList = null;
	List<String> mImageUriStringList = null;
    /**
     * Holds file paths, not types: entry i is the path recorded by the i-th addImageInfo call and
     * is read by getFileData, while mImageMimetype holds the matching MIME type at the same index.
     */
    List<String> mImageFileType = null;
    List<String> mImageMimetype = null;
	
	/**
	 * Columns read through getValue are added with TYPE_STRING, and those read through
	 * getIntValue/getLongValue with TYPE_INTEGER. Keep that pairing when adding a column.
	 */
	public PostEntity(){
		super(TABLE_NAME);
		super.add(COL_ID, EntityColumn.TYPE_STRING, true);
		super.add(COL_TITLE, EntityColumn.TYPE_STRING);
		super.add(COL_MESSAGE, EntityColumn.TYPE_STRING);
		super.add(COL_PATHS, EntityColumn.TYPE_STRING);
		super.add(COL_OPTIONS, EntityColumn.TYPE_STRING);
        super.add(COL_ORDER, EntityColumn.TYPE_STRING);
		super.add(COL_ERROR, EntityColumn.TYPE_STRING);
		super.add(COL_ERROR_SYS, EntityColumn.TYPE_STRING);
		super.add(COL_SENDED, EntityColumn.TYPE_INTEGER);
		super.add(COL_STATUS, EntityColumn.TYPE_INTEGER);
		super.add(COL_RESERVED, EntityColumn.TYPE_INTEGER);
		super.add(COL_PARENT_ID, EntityColumn.TYPE_INTEGER);
		super.add(COL_RELATION_ID, EntityColumn.TYPE_INTEGER);
		super.add(COL_CREATED, EntityColumn.TYPE_INTEGER);
		super.add(COL_MODIFIED, EntityColumn.TYPE_INTEGER);
		mImageUriList = new ArrayList<Uri>();
        mImageFileType = new ArrayList<String>();
        mImageMimetype = new ArrayList<String>();
	}
	/**
	 * Takes over the other post's columns and image lists by reference, so later additions to
	 * either list show in both. The service flags and mImageUriStringList keep this object's own
	 * values.
	 */
	protected void copyEntity(PostEntity entity){
		_columnCollection = entity.getEntity();
		mImageUriList = entity.mImageUriList;
        mImageFileType = entity.mImageFileType;
        mImageMimetype = entity.mImageMimetype;
        mCropImage = entity.mCropImage;
	}
	public boolean isPostFaceBook() {
		return isPostFaceBook;
	}

	public void setPostFaceBook(boolean isFaceBook) {
		this.isPostFaceBook = isFaceBook;
	}

	public boolean isPostTwitter() {
		return isPostTwitter;
	}

	public void setPostTwitter(boolean isTwitter) {
		this.isPostTwitter = isTwitter;
	}

	public boolean isPostEvernote() {
		return isPostEvernote;
	}

	public void setPostEvernote(boolean isEvernote) {
		this.isPostEvernote = isEvernote;
	}
    public void setPostOnenote(boolean isOnenote) {
        this.isPostOnenote = isOnenote;
    }

	@Override
	public Entity getInstance() {
		return new PostEntity();
	}
	
	public String getId(){
		return getValue(COL_ID);
	}
	
	public String getTitle(){
		return getValue(COL_TITLE);
	}
	
	public String getError(){
		return getValue(COL_ERROR);
	}
	
	public int getStatus(){
		return getIntValue(COL_STATUS);
	}
	
	public void setStatus(int value){
		setValue(COL_STATUS, value);
	}
	
	public String getPaths(){
		return getValue(COL_PATHS);
	}
	
	public void setTitle(String value){
		setValue(COL_TITLE, value);
	}
	
	public void setError(String value){
		setValue(COL_ERROR, value);
	}
	
	public void setPaths(String value){
		setValue(COL_PATHS, value);
	}

	public String getMessage(){
		return getValue(COL_MESSAGE);
	}
	
	public void setMessage(String value){
		setValue(COL_MESSAGE, value);
	}

    public String getOrder(){
        return getValue(COL_ORDER);
    }

    public void setOrder(String value){
        setValue(COL_ORDER, value);
    }

	public Long getSended() {
		return getLongValue(COL_SENDED);
	}

	public void setSended(Long value) {
		setValue(COL_SENDED, value);
	}

	public Long getReserved() {
		return getLongValue(COL_RESERVED);
	}

	public void setReserved(Long value) {
		setValue(COL_RESERVED, value);
	}

	public Long getParentID() {
		return getLongValue(COL_PARENT_ID);
	}

	public void setParentID(Long value) {
		setValue(COL_PARENT_ID, value);
	}

	public Long getRelationID() {
		return getLongValue(COL_RELATION_ID);
	}

	public void setRelationID(Long value) {
		setValue(COL_RELATION_ID, value);
	}

	public Long getCreated() {
		return getLongValue(COL_CREATED);
	}

	public void setCreated(Long value) {
		setValue(COL_CREATED, value);
	}

	public Long getModified() {
		return getLongValue(COL_MODIFIED);
	}

	public void setModified(Long value) {
		setValue(COL_MODIFIED, value);
	}
	
	/**
	 * Throws IndexOutOfBoundsException for an index outside 0 to getImageCnt()-1.
	 */
	public Uri getImageUrl(int index){
		return mImageUriList.get(index);
	}
	
	public File getFileData(Context context ,int index) throws IOException{
		File imageFile = null;
		// Returns null when addImageInfo has recorded no path for this index, e.g. index 2 after
		// two images.
		if(mImageFileType==null 
				|| mImageFileType.size()<=index ){
			return imageFile;
		}
		// no image is attached while the message is being sent in divided parts
		if(mDivideIndex<=0){
		    String imagePath = mImageFileType.get(index);
		    imageFile = new File(imagePath);
		    // With cropping on, the scaled copy replaces the original; otherwise getCropImage
		    // returns null and the original path stays.
		    File cropFile = getCropImage(context, imageFile);
		    if(cropFile!=null)imageFile = cropFile;
		}

		return imageFile;
	}

    /**
     * When the crop preference is on, scales to key_common_image_size (default 720) and keeps the
     * result in mCropImage for deleteCropImage. Each call replaces that reference, so only the
     * latest crop is tracked. With the preference off it returns null.
     */
    protected File getCropImage(Context context , File imageFile) throws IOException {
        boolean is_crop_image_size = PreferenceHelper.getBoolean(context, "key_common_crop_image_size", false);
        if(is_crop_image_size){
            int image_size = PreferenceHelper.getInt(context, "key_common_image_size", Const.DEFAULT_IMAGE_SIZE);
            mCropImage = ImageUtil.scaleImage(context, imageFile.getPath(), image_size);
            return mCropImage;
        } return null;

    }

    /**
     * Counts URIs only; entries from addImageInfo do not affect it.
     */
    public boolean hasImage(){
		if(mImageUriList == null ||
				mImageUriList.size()<=0){
			return false;
		}
		return true;
		
	}

    private String getTitleEscape(){
        String value = getTitle();
        if(StringUtil.isEmpty(value)){
            value = "";
        }else{
            value = StringUtil.escapeHtml(value);
        } return value;

    }
	
	/**
	 * Returns null for an empty message; otherwise returns the tags PostModel.pickTag finds in the
	 * raw column, not in a getMessage override's output.
	 */
	public List<String>getTags(){
        String value = getValue(COL_MESSAGE);
        if(StringUtil.isEmpty(value)){
            return null;
        }
         PostModel model = new PostModel();
         List<String>tags = model.pickTag(value,false);
         return tags;
	}
    /**
     * Returns null for an empty message. Tags are removed only when key_ever_hashtag_conver is
     * "0", its default; any other value returns the message unchanged.
     */
    public String getMessageWithoutTags(){
        String value = getValue(COL_MESSAGE);
        if(StringUtil.isEmpty(value)){
            value = null;
        }else{
            String tagType = PreferenceHelper.getString(mContex, "key_ever_hashtag_conver", "0");

            if(tagType.equals("0")){
                //解除
                PostModel model = new PostModel();
                value = model.removeTags(value);
            }
        } return value;

    }
    /**
     * The two-argument overload runs for every image index, so each call advances mDivideIndex
     * even when it then returns the empty string; only image 0 carries text.
     */
    public String getDivideMessage(Context context , int imgIndex , int snsType){
        String message =  getDivideMessage(context, snsType);;
        if(imgIndex!=0){
            return "";
        } return message;
    }

    /**
     * Separator shared by setPaths and loadPaths.
     */
    static final String IMG_PATH_SEPALATER  = ",";

    /**
     * Mixi reads the mixi preference keys; every other snsType reads the twitter ones. A divide
     * flag of "1" resets the cursor and forces forward order, so each call returns the first
     * MAX_LENGTH characters. Otherwise successive calls return successive chunks. A message no
     * longer than MAX_LENGTH is returned whole and leaves mDivideIndex untouched.
     */
    public String getDivideMessage(Context context , int snsType){
		String value = getMessage();
        if(StringUtil.isEmpty(value)){
            value = "";
        }else{
            String divide_key = "key_twitter_divide_post";
            if(snsType== PostModel.SNS_TYPE_MIXI){
                divide_key = "key_mixi_divide_post";
            }
            String divideFlagStr = PreferenceHelper.getString(context, divide_key, "0");
            String divide_order_key = "key_twitter_divide_msg_order";
            if(snsType== PostModel.SNS_TYPE_MIXI){
                divide_order_key = "key_mixi_divide_msg_order";
            }

            String orderFlagStr = PreferenceHelper.getString(context, divide_order_key, "0");
            //MAX値以上ある場合

            if(MAX_LENGTH != 0 && value.length() > MAX_LENGTH){
                if(divideFlagStr.equals("1")){
                   mDivideIndex = 0;
                   orderFlagStr = "0";
                }
                // Example, 320 characters with MAX_LENGTH 150: calls give 0..150, 150..300, then
                // 300..320, after which end reaches the length and the cursor resets to 0.
                int start = mDivideIndex*MAX_LENGTH;
                int end = start+ MAX_LENGTH;
                if(end >value.length()){
                    end = value.length();
                }
                mDivideIndex++;
                if(end>=value.length()){
                    mDivideIndex=0;
                }
               if(orderFlagStr.equals("0")){
                   value = value.substring(start, end);
               }else{
                   // Reverse order mirrors the window from the end: with 320 characters the chunks
                   // are 170..320, 20..170, then 0..20, so the last part goes out first.
                   int size= end-start;
                   start = (value.length()-end);
                   end = start + size;

                   value = value.substring(start, end);
               }
            }
        }
        return value;
	}

    /**
     * type is the preference key itself. The chunk count is returned only when that key is "0".
     * Any other value, an empty message, a MAX_LENGTH of 0 or a message no longer than MAX_LENGTH
     * gives 1. Example: 320 characters with MAX_LENGTH 150 give ceil(2.13) = 3, the three chunks
     * traced in getDivideMessage.
     */
    public int getDivideSize(Context context , String type){
        int retval  =1;
        String value = getMessage();
        if(StringUtil.isEmpty(value)){
            return retval;
        }else{
            //最大MAX
            if(MAX_LENGTH == 0) {
                return retval;
            }
            //分割の場合のみ
            if(value.length() > MAX_LENGTH){
                String divideFlagStr = PreferenceHelper.getString(context, type, "0");
                if(divideFlagStr.equals("0")){
                    retval = (int)Math.ceil((double)value.length()/MAX_LENGTH);
                }
            }
        }
        return retval;
    }

    /**
     * Keeps mImageUriList and mImageUriStringList in step, one entry each per call.
     */
    public void addImageUri(Uri uri){
        if(mImageUriList == null){
            mImageUriList = new ArrayList<Uri>();
        }mImageUriList.add(uri);

		if(mImageUriStringList == null){
			mImageUriStringList = new ArrayList<String>();
		} mImageUriStringList.add(uri.toString());

    }
    public List<String>getImageUriStringList(){
        return mImageUriStringList;
    }

    /**
     * Appends one entry to mImageFileType (a file path, which getFileData opens) and one to
     * mImageMimetype per call. Without a cursor or its row, the MIME type comes from the URI
     * path's extension, e.g. "a.JPG" gives "jpg", then "image/jpeg". With no dot it is null. The
     * cursor is closed even when reading a column throws.
     */
    public void addImageInfo(ContentResolver resolver, Uri uri){
		String[] targetInfos = new String[3];
		targetInfos[0] = "_data";
		targetInfos[1] = "mime_type";
		targetInfos[2] = "_display_name";
		Cursor cursor = resolver.query(uri, targetInfos, null, null, null);
		if(cursor!=null && cursor.moveToFirst()){
			try{
				String filePath = cursor.getString(cursor.getColumnIndex(targetInfos[0]));
				String mimeType = cursor.getString(cursor.getColumnIndex(targetInfos[1]));
				mImageFileType.add(filePath);
				mImageMimetype.add(mimeType);
			}finally{
				cursor.close();
			}
		}else{
			if(cursor!=null) cursor.close();
			String fn= uri.getPath();
			int idx = fn.lastIndexOf('.');
			String ext =  idx >=0 ? fn.substring(idx+1):null;
			String mime = ext == null ? null : MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.toLowerCase());
			mImageFileType.add(fn);
			mImageMimetype.add(mime);
		}
    }

	public int getImageCnt(){
		int cnt = mImageUriList ==null ?0: mImageUriList.size();
		return cnt;
	}

	/**
	 * At least 1, so a post without images still counts as one send.
	 */
	public int getSendCnt(){
		int cnt = getImageCnt();
		if(cnt ==0) cnt = 1;
		return cnt;
	}

    /**
     * True when no crop was made. mCropImage is not cleared, so a second call finds the file gone
     * and returns false.
     */
    public boolean deleteCropImage(Context context){
        if(mCropImage == null){
           return true;
        }else{
            return mCropImage.delete();
        }
    }

    /**
     * Stores the URIs joined by IMG_PATH_SEPALATER, e.g. two URIs become "u1,u2", or an empty
     * string when there are none. loadPaths splits on the same separator, so the round trip holds
     * only for URIs without a comma.
     */
    public void setPaths(Context con){

        if(!hasImage()){
            setValue(COL_PATHS, "");
        }else{
            StringBuffer buffer = new StringBuffer();

           for(Uri uri : mImageUriList){

               String path = uri.toString();
              if(buffer.length()>0) buffer.append(IMG_PATH_SEPALATER);
              buffer.append(path);
           }
            setValue(COL_PATHS, buffer.toString());
        }
    }

    public void loadPaths(){
        String paths = getValue(COL_PATHS);
        loadPaths(paths);
    }
    /**
     * An empty or null string leaves both lists as they are. Otherwise both URI lists are
     * replaced. Paths and MIME types from addImageInfo are not touched, so getFileData still
     * depends on separate addImageInfo calls.
     */
    public void loadPaths(String paths){
        if(!StringUtil.isEmpty(paths)){

            if(mImageUriList == null)mImageUriList = new ArrayList<Uri>();
            mImageUriList.clear();
			if(mImageUriStringList == null)mImageUriStringList = new ArrayList<String>();
			mImageUriStringList.clear();
            String[] pathArray=   paths.split(IMG_PATH_SEPALATER);
            if(pathArray != null && pathArray.length != 0){
                for(String path : pathArray){
                    Uri uri = Uri.parse(path);
                    mImageUriList.add(uri);
					mImageUriStringList.add(uri.toString());
                }
            }
        }
    }

}
