/*
 * Function with no arguments whose invoke asks AppRetrofit to build the MainService
 * implementation; Services hands the single INSTANCE to a lazy delegate, so this runs on first
 * use.
 */
package by.dramebex.network;

import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Lambda;

final class MainServiceFactory extends Lambda<Services.MainService> implements Function0<Services.MainService> {

    public static final MainServiceFactory INSTANCE = new MainServiceFactory();

    MainServiceFactory() {
        super(0);
    }

    @Override
    public final Services.MainService invoke() {
        return AppRetrofit.Companion.createService(Services.MainService.class);
    }
}
