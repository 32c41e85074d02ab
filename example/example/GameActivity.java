/*
 * Wires a minimal host game to the SDK: onCreate starts initialization, and login is requested
 * only from the init success callback, so a failed init never shows the login. The uid from login
 * is kept in a public field for the purchase order id and for outside checks. Lifecycle and
 * activity-result calls are passed straight to the SDK.
 */
package example;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dradania.game.MGameSdk;
import com.dradania.game.StartInitGameSdk;
import com.dradania.game.listener.InitGameListener;
import com.dradania.game.listener.LoginCallback;

/**
 * A short game: it starts the SDK, logs in once the SDK is ready; when the player has chosen a
 * role it saves it, and it buys a gem; it forwards its Activity callbacks to the SDK.
 */
public class GameActivity extends Activity {

    /**
     * Null until login succeeds; calling onBuyGem before then builds the order id order-null.
     */
    public String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        StartInitGameSdk.Initialize(this, new InitGameListener() {
            @Override
            public void Success() {
                System.out.println("game: SDK init success");
                MGameSdk.getInstance().login(GameActivity.this, new LoginCallback() {
                    @Override
                    public void Success(String uid) {
                        System.out.println("game: logged in, uid " + uid);
                        GameActivity.this.uid = uid;
                    }
                });
            }

            @Override
            public void fail() {
                System.out.println("game: SDK init failed");
            }
        });
    }

    public void onRoleChosen(String serverId, String roleId) {
        MGameSdk.getInstance().saveRoleInfo(serverId, roleId);
    }

    public void onBuyGem(String serverId, String roleId) {
        // Order id example: uid 42 gives order-42; the remaining arguments are passed in the SDK's
        // positional order.
        MGameSdk.getInstance().googlePay(this, "gem_099", roleId, "0.99", "order-" + uid, serverId);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MGameSdk.getInstance().onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
        MGameSdk.getInstance().onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        MGameSdk.getInstance().onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded so that results of activities the SDK starts, such as the Facebook login,
        // reach it.
        MGameSdk.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}
