/*
 * BaseResponse with no fields of its own; the errorConverter of each network manager decodes raw
 * bodies into it.
 */
package gr.melmeria.melmeriaApp.models

import com.wellevik.models.BaseResponse

class EmptyResponse : BaseResponse() {}
