package cz.syrerio.app.service.model

import java.io.Serializable

/**
 * Common supertype of the server's identified objects (AppData, AppUser). It has no backing field,
 * so it adds no Room column and no serialized state of its own.
 */
abstract class Data : Serializable {

    abstract val id: Int

}
