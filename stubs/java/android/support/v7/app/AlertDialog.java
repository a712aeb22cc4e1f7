package android.support.v7.app;

/**
 * Stand-in for the support library's AlertDialog (not served): its Builder builds the framework's
 * AlertDialog, and the dialog that create() gives shows that one.
 */
public class AlertDialog extends android.app.AlertDialog {

    private final android.app.AlertDialog built;

    private AlertDialog(android.app.AlertDialog built) {
        super(built.getContext());
        this.built = built;
    }

    /**
     * Only show() goes to the built dialog, unlike the library's single dialog.
     */
    @Override
    public void show() {
        built.show();
    }

    public static class Builder extends android.app.AlertDialog.Builder {

        public Builder(android.content.Context context) {
            super(context);
        }

        @Override
        public AlertDialog create() {
            return new AlertDialog(super.create());
        }
    }
}
