// Stand-in for the maker's billing library (Google Play Billing is not served): a product id.
package billing

interface SkuHolder {
    val sku: String
}
