package by.dramebex.network;

import kotlin.x.d.k_2;

final class MainServiceFactory extends k_2<Services.MainService> implements kotlin.x.c.a<Services.MainService> {

    public static final MainServiceFactory INSTANCE = new MainServiceFactory();

    MainServiceFactory() {
        super(0);
    }

    @Override
    public final Services.MainService invoke() {
        return AppRetrofit.Companion.createService(Services.MainService.class);
    }
}
