// Stand-in for the RxPermissions library, written for this project from its callers, over Android's permission API.
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

import rx.Observable;
import rx.subjects.AsyncSubject;

public class RxPermissions {
    private final Activity activity;

    public RxPermissions(Activity activity) {
        this.activity = activity;
    }

    /** Emits once whether the system grants all the permissions, asking the user for missing ones. */
    public Observable<Boolean> request(String... permissions) {
        boolean all = true;
        for (String p : permissions) {
            all &= ContextCompat.checkSelfPermission(activity, p) == PackageManager.PERMISSION_GRANTED;
        }
        if (all) return Observable.just(true);
        Asker asker = new Asker();
        activity.getFragmentManager().beginTransaction().add(asker, null).commitNow();
        asker.requestPermissions(permissions, 1);
        return asker.answer;
    }

    public static class Asker extends Fragment {
        final AsyncSubject<Boolean> answer = AsyncSubject.create();

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            boolean all = grantResults.length > 0;
            for (int r : grantResults) all &= r == PackageManager.PERMISSION_GRANTED;
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            answer.onNext(all);
            answer.onCompleted();
        }
    }
}
