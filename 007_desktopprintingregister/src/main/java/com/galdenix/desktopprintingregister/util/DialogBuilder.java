/*
 * Builds, fills and shows a modal DlgDefault for the registration result, using the success or the
 * error text and icon. Each method returns only after the user closes its dialog.
 */
package com.galdenix.desktopprintingregister.util;

import com.galdenix.desktopprintingregister.ui.DlgDefault;

import javax.swing.JFrame;

public class DialogBuilder {

    public static void showSuccesDialog() {
       // A fresh hidden frame serves as the dialog's owner for each call.
       JFrame frame = new JFrame();
        DlgDefault dlgSuccess = new DlgDefault(frame, true);
        // Passing null centres the dialog on the screen, using the size already set by the
        // constructor's pack.
        dlgSuccess.setLocationRelativeTo(null);
        dlgSuccess.setTitle("Registrasi Berhasil");
        dlgSuccess.setPositivetText("Close");
        dlgSuccess.setMessageText("Proses pendaftaran program pada sistem telah berhasil.");
        dlgSuccess.setMessageIcon(IconUtil.getInstance().getSuccesIcon());
        // Because the dialog is modal, this call blocks until the dialog is disposed.
        dlgSuccess.setVisible(true);
        dlgSuccess.pack();
    }

    public static void showErrorDialog() {
        JFrame frame = new JFrame();
        DlgDefault dlgError = new DlgDefault(frame, true);
        dlgError.setLocationRelativeTo(null);
        dlgError.setTitle("Registrasi Gagal");
        dlgError.setPositivetText("Close");
        dlgError.setMessageText("Gagal saat mencoba mendaftarkan program pada sistem.");
        dlgError.setMessageIcon(IconUtil.getInstance().getErrorIcon());
        dlgError.setVisible(true);
        dlgError.pack();
    }
}
