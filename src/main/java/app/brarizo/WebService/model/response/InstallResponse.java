/*
 * Reply wrapper. Gson reads the JSON "data" object into an InstallClass field.
 */
package app.brarizo.WebService.model.response;

import app.brarizo.Models.Install.InstallClass;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InstallResponse extends RootResponse {


@SerializedName("data")
@Expose
public InstallClass data;

}
