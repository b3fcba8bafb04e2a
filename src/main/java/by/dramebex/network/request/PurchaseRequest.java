/*
 * Holds a purchase token, product id and package name, and all three must be non-null. The
 * two-argument constructor delegates to the three-argument one, so the null checks live in one
 * place.
 */
package by.dramebex.network.request;

import java.util.Objects;

public final class PurchaseRequest {

    private final String token;
    private final String productId;
    private final String packageName;

    /**
     * Defaults packageName to "by.dramebex.app". Use the three-argument form for any other
     * package.
     */
    public PurchaseRequest(String token, String productId) {
        this(token, productId, "by.dramebex.app");
    }

    public PurchaseRequest(String token, String productId, String packageName) {
        Objects.requireNonNull(token, "token");
        Objects.requireNonNull(productId, "productId");
        // This check matters only on the explicit three-argument path, because the default from
        // the short constructor is a non-null literal.
        Objects.requireNonNull(packageName, "packageName");
        this.token = token;
        this.productId = productId;
        this.packageName = packageName;
    }
    public String getPackageName() {
        return packageName;

    }

    public String getProductId() {
        return productId;
    }

    public String getToken() {
        return token;
    }
}
