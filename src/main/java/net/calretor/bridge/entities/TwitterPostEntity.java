/*
 * Wraps a post for Twitter: it shares the post's columns and images, strips HTML from the message,
 * and shortens divided chunks until the tweet length from Validator fits.
 */
package net.calretor.bridge.entities;

import android.content.Context;

import net.calretor.bridge.models.PostModel;
import net.calretor.bridge.models.request.twitter.Validator;
import net.calretor.bridge.util.PreferenceHelper;
import net.calretor.framework.util.StringUtil;

public class TwitterPostEntity extends PostEntity{

    private static String OWNER_HASH = " #bridgeever";
    private static boolean mIsLoadOwnerHash = false;
    private static String mOwnerHash = OWNER_HASH;

    /**
     * Caches the suffix in statics on the first call: " #bridgeever", or an empty string once the
     * upgrade key is set. Later calls skip the preference check for the life of the process.
     */
    public static String getOwnerHash(Context context){
        if(mIsLoadOwnerHash){
            return mOwnerHash;
        }mIsLoadOwnerHash = true;
        mOwnerHash = OWNER_HASH;
        if(PreferenceHelper.isUpgrade(context,"UPGRADE_KEY_2_TWITTER_REMOVE_HAS")){
            mOwnerHash = "";
        }return mOwnerHash;

    }

    /**
     * 140 characters, less IMAGE_URL_SIZE when images are attached, e.g. 140 - 24 = 116.
     */
    private void initMaxSize(){

        MAX_LENGTH = 140;
        if(hasImage()){
            MAX_LENGTH = MAX_LENGTH - IMAGE_URL_SIZE;
        }

    }

    public TwitterPostEntity(PostEntity post){
        super();
        // copyEntity must run before initMaxSize, whose hasImage call reads the copied URI list.
        copyEntity(post);
        initMaxSize();


    }
    public static int SEND_INDEX_SIZE = 3;
    public static int IMAGE_URL_SIZE = 24;
    /**
     * The base getDivideMessage and getDivideSize call getMessage, so they split and count the
     * HTML-stripped text.
     */
    @Override
    public String getMessage() {
        String retValue = super.getMessage();
        retValue = PostModel.removeHtmlMessage(retValue);
        return retValue;
    }


    @Override
    public String getDivideMessage(Context context, int imgIndex, int snsType) {
        String retValue = super.getDivideMessage(context, imgIndex, snsType);
        if(StringUtil.isEmpty(retValue)){
            retValue= "";
        }
        else{
   //ツイートの長さ制限
            Validator valid = new Validator();
            int tweetLength = valid.getTweetLength(retValue);
            // Up to 30 retries each step the cursor back to the same chunk and shrink MAX_LENGTH
            // by i, cumulatively 116, 115, 113, 110 with images, until the tweet length is at most
            // 140. The smaller MAX_LENGTH stays for later chunks.
            if (tweetLength > MAX_LENGTH) {
                int max_char_size = 140;

                int check_cnt = 30;
                for(int i =0;i<check_cnt;i++) {
                    mDivideIndex--;
                    MAX_LENGTH = MAX_LENGTH-i;
                    retValue = super.getDivideMessage(context, imgIndex, snsType);
                    tweetLength = valid.getTweetLength(retValue);
                    if (tweetLength <= max_char_size) {
                        break;
                    }

                }


            }

            if(hasImage()){
                // The owner hash is appended only with images, and only if the plain length still
                // fits MAX_LENGTH.
                if ((retValue.length() + getOwnerHash(context).length()) <= MAX_LENGTH) {
                    retValue = retValue + getOwnerHash(context);
                }

            }

        }
        return retValue;

    }
}
