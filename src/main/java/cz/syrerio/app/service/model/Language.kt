package cz.syrerio.app.service.model

/**
 * Constant names double as uppercase two-letter language codes for valueOf lookups.
 */
enum class Language {

    // CZECH
    CS,

    // SLOVAK
    SK,

    // ENGLISH
    EN,

    // RUSSIAN
    RU,

    // VIETNAMESE
    VI,

    // POLISH
    PL,

    // SPANISH
    ES,

    // GERMAN
    DE,

    // FRENCH
    FR

}
