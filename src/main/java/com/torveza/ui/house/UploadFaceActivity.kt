/*
 * Lets the user pick or take a photo, compresses the first one chosen, shows it, uploads it and
 * returns the uploaded URL to the caller. The upload button checks storage and camera permissions
 * and opens the photo picker. onActivityResult compresses the chosen photo, loads it into the
 * ImageView with Glide and starts uploadImage. A successful upload stores the server's URL in
 * faceUrl and logs an analytics event. The submit button returns faceUrl as it stands at that
 * moment, so it is null if no upload has finished.
 */
package com.torveza.ui.house

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.Button
import android.widget.ImageView
import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity
import cn.bingoogolapple.photopicker.util.BGAPhotoHelper
import com.bumptech.glide.Glide
import com.torveza.base.BaseActivity
import com.torveza.bean.CommonResponse
import com.torveza.net.MyCallBack
import com.torveza.net.RetrofitCommon
import com.torveza.net.RetrofitManager
import com.torveza.utils.AppConfig
import com.torveza.utils.ImageUtils
import com.tbruyelle.rxpermissions2.RxPermissions
import com.umeng.analytics.MobclickAgent
import com.ysxsoft.lock2.R
import java.io.File
import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

class UploadFaceActivity : BaseActivity(), EasyPermissions.PermissionCallbacks {
    private lateinit var mContext: Context
    private var rxPermissions: RxPermissions? = null
    private var path: String? = null
    private var file: File? = null
    /**
     * Written only by the upload success callback.
     */
    var faceUrl:String ?=null
    private val RC_CHOOSE_PHOTO = 1
    private var mPhotoHelper: BGAPhotoHelper? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_upload_face)
        mContext = this
        findViewById<Button>(R.id.fcob_upload_face).setOnClickListener {
            choicePhotoWrapper()
        }
        findViewById<Button>(R.id.fcob_submit_face).setOnClickListener {
            var intent = Intent()
            intent.putExtra("faceUrl",faceUrl)
            setResult(Activity.RESULT_OK,intent)
            finish()
        }
    }

    /**
     * EasyPermissions calls this method again once every permission asked for under code 1 has
     * been granted.
     */
    @AfterPermissionGranted(1)
    private fun choicePhotoWrapper() {
        val permissions = arrayOf(
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA
        )
        if (!EasyPermissions.hasPermissions(this, *permissions)) {
            EasyPermissions.requestPermissions(
                this, "图片选择需要以下权限:\n\n1.访问设备上的照片\n\n2.拍照", RC_CHOOSE_PHOTO, *permissions
            )
        } else {
            val takePhotoDir = File(AppConfig.PHOTO_PATH)
            // The camera folder is a subfolder of PHOTO_PATH, and only the parent folder is
            // created here.
            val cameraDir = File(takePhotoDir, "space")
            val photoDir = File(AppConfig.PHOTO_PATH)
            if (!photoDir.exists()) {
                photoDir.mkdirs()
            }
            startActivityForResult(
                BGAPhotoPickerActivity.IntentBuilder(this)
                    .cameraFileDir(cameraDir) // 拍照后照片的存放目录
                    .maxChooseCount(6) // 图片选择张数的最大值
                    .selectedPhotos(null) // 当前已选中的图片路径集合
                    .pauseOnScroll(false) // 滚动列表时是否暂停加载图片
                    .build(), RC_CHOOSE_PHOTO
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarding the result lets EasyPermissions call the granted or denied callbacks and
        // re-run the annotated method.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {}
    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        if (requestCode == RC_CHOOSE_PHOTO) {
            showToast("您拒绝了「图片选择」所需要的相关权限!")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && requestCode == RC_CHOOSE_PHOTO) {
            val photos = BGAPhotoPickerActivity.getSelectedPhotos(data)
            // A cancelled or empty selection leaves path, file and faceUrl unchanged.
            if (photos == null || photos.isEmpty()) {
                return
            }
            path = ImageUtils.compress(
                mContext, System.currentTimeMillis().toString(), File(
                    photos[0]
                ), AppConfig.PHOTO_PATH
            )
            file = File(path)
            Glide.with(mContext).load(file).into(findViewById<ImageView>(R.id.fcob_face_im))
            uploadImage(path!!)
        }
    }

    /**
     * Sends the compressed file to the upload endpoint with the field name "path" and the folder
     * "/faceimg/". Only success is handled here, and the analytics event records the local path,
     * not the returned URL.
     */
    private fun uploadImage(path: String) {
        RetrofitCommon.asyncCallPost(
            "/api/base/file/upload/v2",
            RetrofitManager.getInstance().getUploadFileRequestBody(
                path,
                "path",
                "/faceimg/"
            )
        )
            .enqueue(object : MyCallBack<CommonResponse>() {
                override fun onSuccess(t: CommonResponse) {
                    val map = HashMap<String, String>()
                    map["faceImageUrl"] = path
                    MobclickAgent.onEvent(mContext, "houseVerifyFaceAuthEventId", map)
                    // The response data must be a non-null String, or this cast throws.
                    faceUrl = t.getData() as String
                }
            })
    }
}
