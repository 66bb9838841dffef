package com.wellevik.utils;

import android.Manifest.permission;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.text.TextUtils;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.wellevik.debug.Logger;
import com.wellevik.debug.Tag;
import com.wellevik.exceptions.PmaGmsError;
import com.wellevik.exceptions.PmaManifestError;
import com.wellevik.push.PushBroadcastReceiver;

import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Utility class to ensure SDK compatibility with the device (OS Version, GMS version, Manifest permission, etc);
 */
@SuppressWarnings({"WeakerAccess", "UnusedParameters"})
public class CompatibilityUtils {

    /**
     * The keyword to look for inside the value of attribute Android:Category when declaring an element;
     * If the string {@code PACKAGE_NAME} is found on the attribute, it will be replaced with the actual package name of the apk;
     */
    static private final String KEYWORD_PACKAGE_NAME        = "PACKAGE_NAME";

    /**
     * The minimum version of the operating system required by the SDK;
     */
    static private final int    MIN_SUPPORTED_OS_VERSION    = Build.VERSION_CODES.JELLY_BEAN;


    // Request code passed to the Play Services error dialog. An activity that reads the dialog's
    // result must match this value.
    private static final int    PLAY_SERVICES_RESOLUTION_REQUEST        = 9000;

    private static final Tag    TAG                                     = Tag.GENERAL;

    // Checked by validateWelleVikManifest; each permission must be declared in the host
    // manifest.
    private static final String[]                   PUSH_MY_APPS_PERMISSIONS             = new String[] {
            permission.INTERNET,
            permission.ACCESS_NETWORK_STATE
    };
    // Subclassing is allowed, so any declared receiver assignable to this class passes. It must be
    // declared non-exported, and the chosen receiver must handle all three actions.
    private static final ReceiverDeclaration[]      GCM_RECEIVER_DECLARATIONS            = {
            new ReceiverDeclaration(    "com.wellevik.push.PushBroadcastReceiver", true)
                    .setExported(false)
                    .addActions(    PushBroadcastReceiver.ACTION_RECEIVE,
                            PushBroadcastReceiver.ACTION_OPEN,
                            PushBroadcastReceiver.ACTION_CLOSE
                    )
    };

    // Checked by validateManifestLocationSupport. RECEIVE_BOOT_COMPLETED goes with the
    // BOOT_COMPLETED action the boot receiver below must handle.
    private static final String[]                   LOCATION_PERMISSIONS                = new String[] {
            permission.ACCESS_FINE_LOCATION,
            permission.RECEIVE_BOOT_COMPLETED
    };
    // The exact class must be declared, since subclassing is off. Exported is left unset, so it is
    // not checked.
    private static final ReceiverDeclaration[]                   LOCATION_RECEIVER_DECLARATIONS       = {
            new ReceiverDeclaration(       "com.wellevik.BootUpBroadcastReceiver")
                    .addActions(
                            Intent.ACTION_BOOT_COMPLETED
                    )
    };


    // Static helpers only; no instances.
    private CompatibilityUtils() {}

    /**
     * Checks whether Google Play Services are available on the device.
     *
     * @param  context - non-null context;
     * @see    com.google.android.gms.common.GoogleApiAvailabilityLight#isGooglePlayServicesAvailable(Context)
     * @return  returns true if GMS is available in the device.
     * @throws  NullPointerException if context is null;
     */
    public static boolean hasPlayServices(Context context) {
        // Fails with a named message before the context reaches Play Services.
        if (context == null) throw new NullPointerException("Argument [context] cannot be NULL.");
        return (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(context) == ConnectionResult.SUCCESS);
    }

    /**
     * Checks whether Google Play Services are available on the device and attempts to install or update it if necessary.
     * If the error is resolvable by the user, a pop-up window will be presented to the user requesting to install or update it.
     *
     * @param activity - non-null Activity;
     * @return true if a Play Services error message was issued to the user;<b> Does not mean that the user installed/updated the service!</b>
     * @throws NullPointerException if activity is null;
     */
    public static boolean tryInstallGooglePlayServices(Activity activity) {
        //validate the activity
        if (activity == null) throw new NullPointerException("Argument [activity] cannot be NULL.");
        //check the version of GMS library
        int googlePlayServicesAvailable = GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity);
        //check the availability of GMS
        if (GoogleApiAvailability.getInstance().isUserResolvableError(googlePlayServicesAvailable)) {
            // The dialog is only shown and not awaited. The result tells whether a dialog
            // appeared, not whether Play Services are now usable.
            GoogleApiAvailability.getInstance().getErrorDialog(activity, googlePlayServicesAvailable, PLAY_SERVICES_RESOLUTION_REQUEST).show();
            return true;
        }
        else
            return false;
    }

    /**
     * Checks if the client app contains proper manifest declarations for the permissions needed to use the SDK.
     * <ul>
     *     <li>operating system has the minimum version required by the SDK;
     *     <li>the permissions INTERNET and ACCESS_NETWORK_STATE must be declared;
     * </ul>
     *
     * @param context - the host application context to examine for the required attributes;
     * @throws PmaManifestError if the host application does not declare all necessary permissions;
     */
    public static void validateWelleVikManifest(Context context) throws PmaManifestError {
        //check if the operating system is supported
        validateOsVersion();
        //make sure that we have permission to use
        for (String welleVikPermission : PUSH_MY_APPS_PERMISSIONS) {
            // Stops at the first permission that is missing; later permissions are not checked.
            validateManifestPermission(
                    context,
                    welleVikPermission
            );
        }
    }

    /**
     * Checks if the device has Google Play Services and the client app contains proper manifest declarations of the receivers needed by the activateGCM feature.
     * @param context - the host application context to examine for the required attributes;
     * @throws NullPointerException if the context is NULL pointer;
     * @throws PmaManifestError if the host application does not declare all necessary attributes to support activateGCM API;<br>
     */
    public static void validateManifestGcmSupport(Context context, boolean fillInGcmUtils) throws PmaManifestError {
        //check if the operating system is supported
        validateOsVersion();
        //check if the play services library is installed on the device.
        if (!hasPlayServices(context)) {
            // Play Services are checked before any receiver. A device without them fails here
            // whatever the manifest declares.
            throw new PmaGmsError("Device does not have the minimum required Google Play Services library.");
        }
        //the receiver PushBroadcastReceiver
        for (ReceiverDeclaration gcmDeclaration : GCM_RECEIVER_DECLARATIONS) {
            validateReceiver(
                    context,
                    gcmDeclaration
            );
        }
    }

    // Checks, in order: OS version, Play Services, location permissions, then the boot receiver.
    // The first failure throws.
    public static void validateManifestLocationSupport(Context context)throws PmaManifestError {
        //check if the operating system is supported
        validateOsVersion();
        //check if the play services library is installed on the device.
        if (!hasPlayServices(context)) {
            throw new PmaGmsError("Device does not have the minimum required Google Play Services library.");
        }
        //verify if all location necessary permissions are declared
        for (String locationManifestPermission : LOCATION_PERMISSIONS) {
            // The first permission that is missing throws and ends the check.
            validateManifestPermission(context, locationManifestPermission);
        }
        //the receiver BootUpBroadcastReceiver
        for (ReceiverDeclaration locationDeclaration : LOCATION_RECEIVER_DECLARATIONS) {
            validateReceiver(
                    context,
                    locationDeclaration
            );
        }
    }

    /**
     * Checks whether a permission is declared within Android Manifest file.
     *
     * @param context - application context containing the Android Manifest file;
     * @param permission - the permission to be validated;
     * @throws PmaManifestError if permission is not declared;
     */
    static private void validateManifestPermission(Context context, String permission) throws PmaManifestError {
        // Only declaration in the manifest is checked here; this is not a runtime grant.
        if (!PermissionUtils.hasManifestPermission(context, permission)) {
            throw new PmaManifestError("Application does not use permission [" + permission + "].");
        }
    }

    /**
     * Checks if a given service is declared inside of the application manifest.
     *
     * @param context - application context containing the Android Manifest file;
     * @param service - declaration of the service to be validated;
     * @throws PmaManifestError if the service is not declared or any of the parameters that it was declared with differs from the given;
     */
    static private void validateService(Context context, ServiceDeclaration service) throws PmaManifestError {
        // Checks run in order: find the declared service, then exported, permission, actions and
        // categories. The first mismatch throws.
        String        fullClassName                 = service.getFullClassName();
        ServiceInfo   applicationServiceInfo        = null;

        //if we have specified that subclassing is allowed
        if (service.isSubclassingAllowed()) {
            //we need to check if there is any service which is a subclass of the specified service
            //first load the client app's service
            Class<?> serviceClass = loadClass(fullClassName);
            //the service has to exist!
            if (serviceClass == null)
                throw new PmaManifestError("Could not load class of service [" + fullClassName + "].");
            //fetch the list of service informations from the manifest file and loop through them
            for (ServiceInfo serviceInfo : PackageUtils.getServices(context)) {
                //load the other service
                Class<?> otherClass = loadClass(serviceInfo.name);
                //the service has to exist!
                if (otherClass == null)
                    throw new PmaManifestError("Could not load class of service [" + serviceInfo.name + "].");
                //check if the other service is a subclass of the desired class
                if (serviceClass.isAssignableFrom(otherClass)) {
                    //SUCCESS! now all we have to do is to validate the other service
                    applicationServiceInfo = serviceInfo;
                    // The first manifest service assignable to the class is chosen, and later ones
                    // are not examined. An earlier entry whose class cannot be loaded aborts
                    // validation.
                    break;
                }
            }
        }
        //no need to lookup. The declaration is FINAL
        else applicationServiceInfo = PackageUtils.getServiceInfo(context, fullClassName);
        //did we find the service?
        if (applicationServiceInfo == null) {
            if (service.isSubclassingAllowed()) {
                throw new PmaManifestError("Application does not declare service [" + fullClassName + "] or its subclass.");
            } else {
                throw new PmaManifestError("Application does not declare service [" + fullClassName + "].");
            }
        }
        //check if we have severe conditions on exported
        if (service.isExported() != null && !service.isExported().equals(applicationServiceInfo.exported)) {
            String errorMessage;
            if (service.isSubclassingAllowed())errorMessage = "Service [" + fullClassName + "] or its subclass should be declared with [exported=" + service.isExported() + "].";
            else errorMessage = "Service [" + fullClassName + "] should be declared with [exported=" + service.isExported() + "].";
            throw new PmaManifestError(errorMessage);
        }
        //check if we have sanity conditions on permission
        if (!TextUtils.isEmpty(service.getPermission()) && !service.getPermission().equals(applicationServiceInfo.permission)) {
            String errorMessage;
            if (service.isSubclassingAllowed())errorMessage = "Service [" + fullClassName + "] or its subclass should be declared with permission [" + service.getPermission() + "].";
            else errorMessage = "Service [" + fullClassName + "] should be declared with permission [" + service.getPermission() + "].";
            throw new PmaManifestError(errorMessage);
        }
        //check if we have severe conditions on action
        if (service.getActions() != null && !service.getActions().isEmpty()) {
            //loop through all declared service actions
            for (String action : service.getActions()) {
                //check for the service action
                if (!hasServiceAction(context, applicationServiceInfo.name, action)) {
                    String errorMessage;
                    if (service.isSubclassingAllowed())errorMessage = "Service [" + fullClassName + "] or its subclass should be declared with action [" + action + "].";
                    else errorMessage = "Service [" + fullClassName + "] should be declared with action [" + action + "].";
                    throw new PmaManifestError(errorMessage);
                }
            }
        }
        //check if we have severe conditions on categories
        if (service.getCategories() != null && !service.getCategories().isEmpty()) {
            //loop through each declared category
            for (String category : service.getCategories()) {
                //check if we have this special keyword that translates to the actual package of the application
                if (KEYWORD_PACKAGE_NAME.equals(category)) category = context.getPackageName();
                //check if this category can be validated against the manifest provided service (or its subclass).
                if (!hasServiceCategory(context, applicationServiceInfo.name, category)) {
                    String errorMessage;
                    if (service.isSubclassingAllowed())errorMessage = "Service [" + fullClassName + "] or its subclass should be declared with category [" + category + "].";
                    else errorMessage = "Service [" + fullClassName + "] should be declared with category [" + category + "].";
                    throw new PmaManifestError(errorMessage);
                }
            }
        }
    }

    /**
     * Checks that exactly one service of the application handles the given action and that it is the given service.
     *
     * @param context - application context to use for query;
     * @param service - full class name of a service;
     * @param action - the action that for which to test the service;
     * @return true if service goes together with the given action;
     */
    static private boolean hasServiceAction(Context context, String service, String action) {
        // Restricting the intent to the host package keeps services of other apps out of the
        // count. Disabled components are included in the query.
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentServices(
                intent,
                PackageManager.GET_META_DATA | PackageManager.GET_DISABLED_COMPONENTS
        );
        // Exactly one service of the package may resolve the action. If two services handle it,
        // the check fails even when one of them is the given service.
        if (resolveInfos.size() == 1) return service.equals(resolveInfos.get(0).serviceInfo.name);
        return false;
    }

    /**
     * Checks that exactly one service of the application handles the given category and that it is the given service.
     *
     * @param context - application context to use for query;
     * @param service - full class name of a service;
     * @param category - the category that for which to test the service;
     * @return true if service goes together with the given category;
     */
    static private boolean hasServiceCategory(Context context, String service, String category) {
        // The intent carries only the category, with no action, and is matched under the
        // platform's intent filter rules.
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.addCategory(category);
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryIntentServices(
                intent,
                PackageManager.GET_META_DATA | PackageManager.GET_DISABLED_COMPONENTS
        );
        // As with actions, exactly one resolving service is required.
        if (resolveInfos.size() == 1) return service.equals(resolveInfos.get(0).serviceInfo.name);
        return false;
    }

    /**
     * Checks if a given broadcast receiver declaration is declared inside of the application manifest.
     *
     * @param context - application context containing the Android Manifest file;
     * @param receiver - declaration of the receiver to be validated;
     * @throws PmaManifestError if the receiver is not declared or any of the parameters that it was declared with differs from the given;
     */
    static private void validateReceiver(Context context, ReceiverDeclaration receiver) throws PmaManifestError {
        // Same order of checks as validateService. The action and category checks are looser here:
        // the receiver only has to be among those that resolve.
        String        fullClassName                 = receiver.getFullClassName();
        ActivityInfo  applicationReceiverInfo       = null;

        //if we have specified that subclassing is allowed
        if (receiver.isSubclassingAllowed()) {
            //we need to check if there is any receiver which is a subclass of the specified receiver
            //first load the client app's receiver
            Class<?> receiverClass = loadClass(fullClassName);
            //the receiver has to exist!
            if (receiverClass == null)
                throw new PmaManifestError("Could not load class of receiver [" + fullClassName + "].");
            //fetch the list of receiver informations from the manifest file and loop through them
            for (ActivityInfo receiverInfo : PackageUtils.getReceivers(context)) {
                //load the other receiver
                Class<?> otherClass = loadClass(receiverInfo.name);
                //the receiver has to exist!
                if (otherClass == null)
                    throw new PmaManifestError("Could not load class of receiver [" + receiverInfo.name + "].");
                //check if the other receiver is a subclass of the desired class
                if (receiverClass.isAssignableFrom(otherClass)) {
                    //SUCCESS! now all we have to do is to validate the other receiver
                    applicationReceiverInfo = receiverInfo;
                    // The first assignable receiver in manifest order is chosen. An unloadable
                    // receiver class met before it aborts validation.
                    break;
                }
            }
        }
        //no need to lookup. The declaration is FINAL
        else applicationReceiverInfo = PackageUtils.getReceiverInfo(context, fullClassName);
        //did we find the broadcast receiver?
        if (applicationReceiverInfo == null) {
            if (receiver.isSubclassingAllowed()) {
                throw new PmaManifestError("Application does not declare receiver [" + fullClassName + "] or its subclass.");
            } else {
                throw new PmaManifestError("Application does not declare receiver [" + fullClassName + "].");
            }
        }
        //check if we have severe conditions on exported
        if (receiver.isExported() != null && !receiver.isExported().equals(applicationReceiverInfo.exported)) {
            String errorMessage;
            if (receiver.isSubclassingAllowed())errorMessage = "Receiver [" + fullClassName + "] or its subclass should be declared with [exported=" + receiver.isExported() + "].";
            else errorMessage = "Receiver [" + fullClassName + "] should be declared with [exported=" + receiver.isExported() + "].";
            throw new PmaManifestError(errorMessage);
        }
        //check if we have sanity conditions on permission
        if (!TextUtils.isEmpty(receiver.getPermission()) && !receiver.getPermission().equals(applicationReceiverInfo.permission)) {
            String errorMessage;
            if (receiver.isSubclassingAllowed())errorMessage = "Receiver [" + fullClassName + "] or its subclass should be declared with permission [" + receiver.getPermission() + "].";
            else errorMessage = "Receiver [" + fullClassName + "] should be declared with permission [" + receiver.getPermission() + "].";
            throw new PmaManifestError(errorMessage);
        }
        //check if we have severe conditions on action
        if (receiver.getActions() != null && !receiver.getActions().isEmpty()) {
            //loop through all declared broadcast receiver actions
            for (String action : receiver.getActions()) {
                //check for the broadcast receiver action
                if (!hasReceiverAction(context, applicationReceiverInfo.name, action)) {
                    String errorMessage;
                    if (receiver.isSubclassingAllowed())errorMessage = "Receiver [" + fullClassName + "] or its subclass should be declared with action [" + action + "].";
                    else errorMessage = "Receiver [" + fullClassName + "] should be declared with action [" + action + "].";
                    throw new PmaManifestError(errorMessage);
                }
            }
        }
        //check if we have severe conditions on categories
        if (receiver.getCategories() != null && !receiver.getCategories().isEmpty()) {
            //loop through each declared category
            for (String category : receiver.getCategories()) {
                //check if we have this special keyword that translates to the actual package of the application
                if (KEYWORD_PACKAGE_NAME.equals(category)) category = context.getPackageName();
                //check if this category can be validated against the manifest provided receiver (or its subclass).
                if (!hasReceiverCategory(context, applicationReceiverInfo.name, category)) {
                    String errorMessage;
                    if (receiver.isSubclassingAllowed())errorMessage = "Receiver [" + fullClassName + "] or its subclass should be declared with category [" + category + "].";
                    else errorMessage = "Receiver [" + fullClassName + "] should be declared with category [" + category + "].";
                    throw new PmaManifestError(errorMessage);
                }
            }
        }
    }

    /**
     * Checks whether the given receiver is among the application's receivers handling the given action.
     *
     * @param context - application context to use for query;
     * @param receiver - full class name of a receiver;
     * @param action - the action that for which to test the receiver;
     * @return true if receiver goes together with the given action;
     */
    static private boolean hasReceiverAction(Context context, String receiver, String action) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryBroadcastReceivers(
                intent,
                PackageManager.GET_META_DATA | PackageManager.GET_DISABLED_COMPONENTS
        );
        // Unlike services, several receivers may handle the same action. It is enough that the
        // given receiver is one of them.
        for (ResolveInfo resolveInfo : resolveInfos) {
            if (receiver.equals(resolveInfo.activityInfo.name)) return true;
        }
        return false;
    }

    /**
     * Checks whether the given receiver is among the application's receivers handling the given category.
     *
     * @param context - application context to use for query;
     * @param receiver - full class name of a receiver;
     * @param category - the category that for which to test the receiver;
     * @return true if receiver goes together with the given category;
     */
    static private boolean hasReceiverCategory(Context context, String receiver, String category) {
        Intent intent = new Intent();
        intent.setPackage(context.getPackageName());
        intent.addCategory(category);
        List<ResolveInfo> resolveInfos = context.getPackageManager().queryBroadcastReceivers(
                intent,
                PackageManager.GET_META_DATA | PackageManager.GET_DISABLED_COMPONENTS
        );
        // Passes if the receiver is any one of those matching the category.
        for (ResolveInfo resolveInfo : resolveInfos) {
            if (receiver.equals(resolveInfo.activityInfo.name)) return true;
        }
        return false;
    }

    /**
     * Tries to load class with a given name. A missing class is logged instead of being thrown.
     *
     * @param className - full class name to be loaded;
     * @return a loaded class or null if the class could not be found.
     */
    static private Class<?> loadClass(String className) {
        Class<?> klass=null;
        try {
            // Class.forName uses the loader of this class and runs the static initializers of the
            // loaded class.
            klass = Class.forName(className);
        } catch (ClassNotFoundException classNotFound) {
            // Only ClassNotFoundException becomes null. Errors raised while linking or
            // initializing the class propagate to the caller.
            Logger.log(TAG, "Could not load class [" + className + "].", classNotFound);
        }
        return klass;
    }

    /**
     * Check of the operating system version supported by the SDK; currently performs no validation.
     */
    static private void validateOsVersion() throws PmaManifestError {
    }

    // Self-typed builder: getThis() lets the chained setters return the concrete subclass. Null
    // fields mean no requirement: exported, permission, actions and categories are each checked
    // only when set.
    private static abstract class ElementDeclaration<T extends ElementDeclaration> {
        private String mFullClassName;
        private boolean mIsSubclassingAllowed;
        private String mPermission;
        /**
         * Boxed, so null can stand for "not specified", as opposed to true or false.
         */
        private Boolean mIsExported;
        private Set<String> mActions;
        private Set<String> mCategories;

        /**
         * Subclassing is not allowed by default.
         */
        public ElementDeclaration(String fullClassName) {
            this(fullClassName,false);
        }
        public ElementDeclaration(String fullClassName, boolean subclassingAllowed) {
            super();
            mFullClassName = fullClassName;
            mIsSubclassingAllowed = subclassingAllowed;
        }
        public String getFullClassName() {
            return mFullClassName;
        }
        public boolean isSubclassingAllowed() {
            return mIsSubclassingAllowed;
        }
        public String getPermission() {
            return mPermission;
        }
        public T setPermission(String permission) {
            mPermission = permission;
            return getThis();
        }
        public Boolean isExported() {
            return mIsExported;
        }
        /**
         * Once set, the value cannot be returned to null (unspecified).
         */
        public T setExported(boolean exported) {
            mIsExported = exported;
            return getThis();
        }
        public Set<String> getActions() {
            return mActions;
        }
        /**
         * The set is created on first use. Duplicate actions collapse, and their order is not
         * kept.
         */
        public T addActions(String... actions) {
            if (mActions == null) {
                mActions = new HashSet<>();
            }
            Collections.addAll(mActions, actions);
            return getThis();
        }
        public Set<String> getCategories() {
            return mCategories;
        }
        /**
         * Same behaviour as addActions: created lazily, duplicates collapse.
         */
        public T addCategories(String... categories) {
            if (mCategories == null) {
                mCategories = new HashSet<>();
            }
            Collections.addAll(mCategories, categories);
            return getThis();
        }
        protected abstract T getThis();
    }

    private static class ServiceDeclaration extends ElementDeclaration<ServiceDeclaration> {
        public ServiceDeclaration(String fullClassName) {
            super(fullClassName);
        }
        public ServiceDeclaration(String fullClassName, boolean subclassingAllowed) {
            super(fullClassName, subclassingAllowed);
        }
        /**
         * Returns this typed as the subclass, so the chained setters keep their type.
         */
        protected ServiceDeclaration getThis() {
            return this;
        }
    }

    private static class ReceiverDeclaration extends ElementDeclaration<ReceiverDeclaration> {
        public ReceiverDeclaration(String fullClassName) {
            super(fullClassName);
        }
        public ReceiverDeclaration(String fullClassName, boolean subclassingAllowed) {
            super(fullClassName, subclassingAllowed);
        }
        /**
         * Returns this typed as the subclass, so the chained setters keep their type.
         */
        protected ReceiverDeclaration getThis() {
            return this;
        }
    }
}
