// Stand-in for the SweetAlertDialog library under the package the app imports: it hands on to
// com.github.f0ris.sweetalert (cn.pedant.SweetAlert), which has the members the app calls.
package com.cazaea.sweetalert;

import android.content.Context;

public class SweetAlertDialog extends cn.pedant.SweetAlert.SweetAlertDialog {

    public static final int WARNING_TYPE = cn.pedant.SweetAlert.SweetAlertDialog.WARNING_TYPE;

    public SweetAlertDialog(Context context, int alertType) {
        super(context, alertType);
    }
}
