/*
 * Holds a category's id, name and colour for Realm storage; the no-argument constructor is the one
 * Realm needs, while the full one fills all three fields.
 */
package mobi.telvonia.demo.controllers.category_coupons.list.j;

import io.realm.RealmObject;

/**
 * A coupon category as stored in Realm; notification tags are category ids.
 */
public class CategoryCoupon extends RealmObject {

    private Integer id;
    private String name;
    /**
     * ARGB.
     */
    private int color;

    public CategoryCoupon() {
    }

    public CategoryCoupon(Integer id, String name, int color) {
        this.id = id;
        this.name = name;
        this.color = color;
    }

    public String getName() {
        return name;
    }

    public int getColor() {
        return color;
    }
}
