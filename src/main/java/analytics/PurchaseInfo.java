/*
 * Mutable holder of a purchase's fields, some of which the GDT and KS onPurchase methods read.
 */
package analytics;

public class PurchaseInfo {
    public Integer amount;
    public String currency;
    public String orderId;
    public String payChannel;
    public String productId;
    public String productName;
    public String roleId;
    public String serverId;
    public String userId;
}
