package requests;

import android.os.Parcel;

import app.config.ValueDialogConfig;
import app.presenter.PresenterContext;

/**
 * A text-entry dialog request: a title, the longest text the field takes, and the type the
 * entered text is returned as (built with its String constructor, e.g. values.StringValue).
 */
public final class PresenterSpec extends ValueDialogConfig {
    public final String title;
    public final int maxLength;
    public final Class<?> valueType;

    public PresenterSpec(String title, int maxLength, Class<?> valueType) {
        this.title = title;
        this.maxLength = maxLength;
        this.valueType = valueType;
    }

    @Override
    public void createModel(PresenterContext context) {
        context.model = new TextEntryPresenter(context.context);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeInt(maxLength);
        dest.writeString(valueType.getName());
    }
}
