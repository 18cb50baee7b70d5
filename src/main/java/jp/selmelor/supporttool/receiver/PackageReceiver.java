package jp.selmelor.supporttool.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import jp.selmelor.db.DatabaseManager;
import jp.selmelor.supporttool.data.dao.ItemRepository;

public class PackageReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        DatabaseManager.acquireHelper();

        ItemRepository.loadTargets();

        DatabaseManager.releaseHelper();
    }

}
