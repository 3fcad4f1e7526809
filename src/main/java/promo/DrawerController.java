package promo;

/**
 * Told when the drawer that holds the cross-promo app list is shown or hidden.
 */
public interface DrawerController {
    void onVisibilityChanged(int visibility);
}
