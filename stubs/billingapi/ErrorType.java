// Stand-in for the maker's billing API (Google Play Billing is not served): the error kinds.
package billingapi;

public enum ErrorType {
    FailedToConnect,
    FailedToQuery,
    FailedToPurchase
}
