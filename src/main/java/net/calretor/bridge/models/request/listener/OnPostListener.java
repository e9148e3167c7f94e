/*
 * Abstract callback with three no-argument hooks for a post's success, cancellation or mid-process
 * error; every subclass has to implement all three.
 */
package net.calretor.bridge.models.request.listener;

import java.util.EventListener;

public abstract class OnPostListener  implements EventListener {

    /** 投稿に成功した場合 */
    public abstract void onPostComplete();

    /** キャンセルされた場合 */
    public abstract void onPostCancel();

    /** 処理途中でエラーが発生した場合 */
    public abstract void onPostError();

}
