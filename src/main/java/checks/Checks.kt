package checks

import app.functions.SwitchFunction
import deserialization.PackageProvider
import naming.FqName

object Checks {
    /** The package found for the name and initialized, if any. */
    fun packageFragments(provider: PackageProvider, fqName: FqName) =
        listOfNotNull(SwitchFunction(21, provider).invoke(fqName))
}
