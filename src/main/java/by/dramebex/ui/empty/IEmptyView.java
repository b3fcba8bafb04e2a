package by.dramebex.ui.empty;

import android.os.Parcelable;
import android.view.ViewGroup;

/**
 * Parcelable so a host can travel in a Bundle; each implementation provides its own CREATOR.
 */
public interface IEmptyView extends Parcelable {

    /**
     * Показывает или скрывает empty блок.
     *
     * @param container контейнер, к которому будет прикреплен блок
     * @param visible   видимость блока
     */
    void setVisible(ViewGroup container, boolean visible);
}
