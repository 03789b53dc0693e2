/*
 * String constants naming intro page variants; code matching a type string must use these exact
 * lowercase, hyphenated values.
 */
package cz.syrerio.app.service.model

class CustomIntroPageType {

    companion object {

        const val LOGIN = "login"
        const val LOGIN_REGISTER = "login-register"
        const val LOGIN_REGISTER_EXTENDED = "login-register-extended"
        const val SENIOR_PAS = "seniorpas"
        const val RODINNE_PASY = "rodinnepasy"
        const val RODINNE_PASY_JMK = "rodinnepasy-jmk"

    }

}
