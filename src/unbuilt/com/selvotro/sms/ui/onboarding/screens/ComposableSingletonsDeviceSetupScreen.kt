/*
 * Holds eleven composable lambda instances for the device setup screen, each made once when the
 * object is first accessed and then reused across recompositions. Each field wraps an INSTANCE
 * singleton with composableLambdaInstance, giving it a fixed integer key and a tracked flag of
 * false. The result is then cast to Function2<Composer, Int, Unit>, the shape a composable without
 * parameters has when it is called with a Composer and an Int. The annotation on the object
 * silences the warning for these unchecked casts.
 */
package com.selvotro.sms.ui.onboarding.screens

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance

@Suppress("UNCHECKED_CAST")
internal object `ComposableSingletons$DeviceSetupScreenKt` {
    /**
     * Each key must stay the same for its lambda so the composer can match its group between
     * compositions. Field numbers and wrapped object numbers differ, for example lambda_2 wraps $4
     * and lambda_10 wraps $2.
     */
    internal val lambda_1 = composableLambdaInstance(-1910055737, false,
        `ComposableSingletons$DeviceSetupScreenKt$1`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_2 = composableLambdaInstance(929321062, false,
        `ComposableSingletons$DeviceSetupScreenKt$4`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_3 = composableLambdaInstance(1944998659, false,
        `ComposableSingletons$DeviceSetupScreenKt$5`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_4 = composableLambdaInstance(-778733854, false,
        `ComposableSingletons$DeviceSetupScreenKt$6`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_5 = composableLambdaInstance(-707398576, false,
        `ComposableSingletons$DeviceSetupScreenKt$7`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_6 = composableLambdaInstance(-1307259225, false,
        `ComposableSingletons$DeviceSetupScreenKt$8`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_7 = composableLambdaInstance(-75127930, false,
        `ComposableSingletons$DeviceSetupScreenKt$9`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_8 = composableLambdaInstance(70070824, false,
        `ComposableSingletons$DeviceSetupScreenKt$10`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_9 = composableLambdaInstance(414634183, false,
        `ComposableSingletons$DeviceSetupScreenKt$11`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_10 = composableLambdaInstance(-1347723715, false,
        `ComposableSingletons$DeviceSetupScreenKt$2`.INSTANCE) as Function2<Composer, Int, Unit>

    internal val lambda_11 = composableLambdaInstance(354713041, false,
        `ComposableSingletons$DeviceSetupScreenKt$3`.INSTANCE) as Function2<Composer, Int, Unit>
}
