/*
 * Shows and manages the face photo used for AI door opening on the lock detail screen. On start it
 * fetches the current face record using the host activity's requId and furId, then stores its
 * status, id and image URL. changeUi turns status 0–3 into a label, a colour and the enabled state
 * of the upload and submit buttons. Choosing a photo goes through a permission check, the picker,
 * compression in onActivityResult and then upload; the returned URL fills faceImageUrl, which
 * submitFace later sends together with faceId. Each network callback checks view before touching
 * widgets.
 */
package com.torveza.ui.house.ailockFragment

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.fragment.app.Fragment

import cn.bingoogolapple.photopicker.activity.BGAPhotoPickerActivity
import cn.bingoogolapple.photopicker.util.BGAPhotoHelper

import com.bumptech.glide.Glide
import com.torveza.bean.CommonResponse
import com.torveza.bean.FaceResponse
import com.torveza.net.MyCallBack
import com.torveza.net.RetrofitCommon
import com.torveza.net.RetrofitManager
import com.torveza.ui.house.AiLockDetailActivity
import com.torveza.utils.AppConfig
import com.torveza.utils.AppUtils
import com.torveza.utils.ImageUtils
import com.torveza.widget.dialog.CheckLoginOutDialog
import com.tbruyelle.rxpermissions2.RxPermissions
import com.ysxsoft.lock2.R

import kotlinx.android.synthetic.main.fragment_face.*

import java.io.File

import pub.devrel.easypermissions.AfterPermissionGranted
import pub.devrel.easypermissions.EasyPermissions

class FaceOpen : Fragment(), EasyPermissions.PermissionCallbacks {
    /**
     * Assigned in onActivityCreated and read by nearly every method, so any call before that
     * throws; the host must be an AiLockDetailActivity or the cast fails.
     */
    private lateinit var mContext: AiLockDetailActivity

    private var mPhotoHelper: BGAPhotoHelper? = null
    private val RC_CHOOSE_PHOTO = 1
    /**
     * Values handled by changeUi: 0 enables only upload, 1 under review, 2 verified, 3 rejected;
     * any other value leaves the UI as it was.
     */
    private var faceStatus = 0
    /**
     * Filled from the server when status is not 0, or from the upload result; submitFace sends
     * whichever was set last.
     */
    private var faceImageUrl: String? = null

    /**
     * Server id kept as a string; both submit and delete send it, so they rely on requestFace
     * having succeeded first.
     */
    private var faceId: String? = null
    private var rxPermissions: RxPermissions? = null
    private var path: String? = null
    /**
     * Compressed image produced in onActivityResult; file is only used to load the preview.
     */
    private var file: File? = null

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_face, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // mContext must be set before requestFace, because requestFace reads requId and furId from
        // it.
        mContext = requireActivity() as AiLockDetailActivity
        requestFace()
        requireView().findViewById<View>(R.id.fcob_upload_face).setOnClickListener {
            choicePhotoWrapper()
        }
        requireView().findViewById<View>(R.id.fcob_submit_face).setOnClickListener {
            submitFace()
        }
        requireView().findViewById<View>(R.id.fcob_delete).setOnClickListener {
            // deleteFace runs only when the user confirms in the dialog.
            val dialog = CheckLoginOutDialog.show(mContext) { deleteFace() }
            dialog.setContent("确定要删除？\n删除后将无法使用人脸AI开门")
            dialog.setSureTxt("是")
            dialog.setCancelTxt("否")
        }
    }

    private fun deleteFace() {
        RetrofitCommon.asynCallPostParams(
            "/api/acs/intelligence/faceDelete",
            RetrofitCommon.onlyOne("id", faceId)
        )
                .enqueue(object : MyCallBack<FaceResponse>() {
                    override fun onSuccess(t: FaceResponse) {
                        if (view == null) return // the screen was left before the answer came
                        // Resets the screen to its empty look: placeholder image, delete hidden,
                        // status cleared, upload enabled; the submit button is left as it was.
                        Glide.with(activity!!).load(R.mipmap.upload_face).into(fcob_face_im)
                        fcob_delete.visibility = View.INVISIBLE
                        fcob_status.text = ""
                        fcob_status.background = null
                        fcob_upload_face.isEnabled = true
                    }
                })
    }

    private fun submitFace() {
        RetrofitCommon.asynCallPostParams(
            "/api/acs/intelligence/faceSubmit",
            RetrofitCommon.submitFace(faceImageUrl, faceId)
        )
                .enqueue(object : MyCallBack<FaceResponse>() {
                    override fun onSuccess(t: FaceResponse) {
                        if (view == null) return // the screen was left before the answer came
                        // Locks both buttons after a submit; changeUi case 1 shows the same label
                        // but leaves upload enabled.
                        fcob_upload_face.isEnabled = false
                        fcob_submit_face.isEnabled = false
                        fcob_status.text = "审核中"
                        fcob_status.background = resources.getDrawable(R.drawable.bg_corner_blue)
                    }
                })
    }

    /**
     * 处理图片选择
     */
    @AfterPermissionGranted(1)
    private fun choicePhotoWrapper() {
        // 是否已获取权限
        val perms = arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA)
        // With both permissions, the picker opens. Without them, a request is made, and on grant
        // the annotation calls this method again.
        if (EasyPermissions.hasPermissions(mContext, *perms)) {
            // 跳转到图片选择器
            val takePhotoDir = File(AppConfig.PHOTO_PATH, "space")
            // Only the parent PHOTO_PATH is created here; the "space" camera folder under it is
            // not created by this code.
            val dirFile = File(AppConfig.PHOTO_PATH)
            if (!dirFile.exists()) {
                dirFile.mkdirs()
            }

            // Up to 6 photos can be chosen, but onActivityResult uses only the first one.
            val photoPickerIntent = BGAPhotoPickerActivity.IntentBuilder(mContext)
                    .cameraFileDir(takePhotoDir) // 拍照后照片的存放目录
                    .maxChooseCount(6) // 图片选择张数的最大值
                    .selectedPhotos(null) // 当前已选中的图片路径集合
                    .pauseOnScroll(false) // 滚动列表时是否暂停加载图片
                    .build()
            startActivityForResult(photoPickerIntent, RC_CHOOSE_PHOTO)
        } else {
            // 没有权限申请权限
            EasyPermissions.requestPermissions(
                mContext,
                "图片选择需要以下权限:\n\n1.访问设备上的照片\n\n2.拍照",
                RC_CHOOSE_PHOTO,
                *perms
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String?>,
        grantResults: IntArray
    ) {
        // EasyPermissions then reports through onPermissionsGranted or onPermissionsDenied and
        // re-invokes the annotated method.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        //框架要求必须这么写
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this)
    }

    /**
     * Left empty because the annotated choicePhotoWrapper already handles continuing after a
     * grant.
     */
    override fun onPermissionsGranted(requestCode: Int, perms: List<String>) {
    }

    override fun onPermissionsDenied(requestCode: Int, perms: List<String>) {
        if (requestCode == RC_CHOOSE_PHOTO) {
            AppUtils.shortToast("您拒绝了「图片选择」所需要的相关权限!")
        }
    }

    /**
     * 请求信息
     */
    private fun requestFace() {
        RetrofitCommon.asyncCallHttp(
            "/api/acs/intelligence/face",
            RetrofitCommon.requIdAndFurId(mContext.requId, mContext.furId)
        )
                .enqueue(object : MyCallBack<FaceResponse>() {
                    override fun onSuccess(t: FaceResponse) {
                        if (view == null) return // the screen was left before the answer came
                        // Example: status 2 stores faceImg, shows delete, and changeUi labels it
                        // verified with both buttons disabled; status 0 keeps the previous
                        // faceImageUrl and only enables upload.
                        faceStatus = t.data.status
                        faceId = t.data.id.toString()
                        if (faceStatus != 0) {
                            faceImageUrl = t.data.faceImg
                            if (faceStatus == 2) {
                                requireView().findViewById<View>(R.id.fcob_delete).visibility = View.VISIBLE
                            }
                        }
                        changeUi()
                    }
                })
    }

    /**
     * 根据状态修改UI样式
     */
    private fun changeUi() {
        // requireView throws if the view is gone; callers check view first.
        when (faceStatus) {
            0 -> {
                requireView().findViewById<Button>(R.id.fcob_upload_face).isEnabled = true
                requireView().findViewById<Button>(R.id.fcob_submit_face).isEnabled = false
            }
            1 -> {
                requireView().findViewById<TextView>(R.id.fcob_status).text = "审核中"
                requireView().findViewById<TextView>(R.id.fcob_status).background = resources.getDrawable(R.drawable.bg_corner_blue)
                requireView().findViewById<Button>(R.id.fcob_upload_face).isEnabled = true
                requireView().findViewById<Button>(R.id.fcob_submit_face).isEnabled = false
                Glide.with(mContext).load(faceImageUrl).into(requireView().findViewById<ImageView>(R.id.fcob_face_im))
            }
            2 -> {
                requireView().findViewById<TextView>(R.id.fcob_status).text = "已认证"
                requireView().findViewById<TextView>(R.id.fcob_status).background = resources.getDrawable(R.drawable.bg_corner_green)
                requireView().findViewById<Button>(R.id.fcob_upload_face).isEnabled = false
                requireView().findViewById<Button>(R.id.fcob_submit_face).isEnabled = false
                Glide.with(mContext).load(faceImageUrl).into(requireView().findViewById<ImageView>(R.id.fcob_face_im))
            }
            // Uses the synthetic view accessors, which find the same widgets as the requireView
            // lookups in the other cases.
            3 -> {
                fcob_status.text = "已拒绝"
                fcob_status.background = resources.getDrawable(R.drawable.bg_corner_red)
                fcob_upload_face.isEnabled = true
                fcob_submit_face.isEnabled = false
                Glide.with(mContext).load(faceImageUrl).into(fcob_face_im)
            }
        }
    }

    /**
     * 接收图片选择器返回的图片并上传
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // 拍照或选择照片的结果回调，根据请求码判断是哪一种
        if (resultCode == Activity.RESULT_OK && requestCode == RC_CHOOSE_PHOTO)
        {
            val selectedPhotos: List<String>? = BGAPhotoPickerActivity.getSelectedPhotos(data)
            if (selectedPhotos != null && selectedPhotos.isNotEmpty()) {
                // Compresses the first chosen photo into PHOTO_PATH, named by the current time in
                // milliseconds. The returned path is used for both the preview and the upload.
                path = ImageUtils.compress(
                    mContext,
                    System.currentTimeMillis().toString(),
                    File(selectedPhotos[0]),
                    AppConfig.PHOTO_PATH
                )
                file = File(path)
                Glide.with(mContext).load(file).into(requireView().findViewById<ImageView>(R.id.fcob_face_im))
                // The upload starts right away; submit stays disabled until the server returns the
                // URL.
                uploadImage(path!!)
            }
        }
    }


    private fun uploadImage(path: String) {
        RetrofitCommon.asyncCallPost(
            "/api/base/file/upload/v2",
            RetrofitManager.getInstance().getUploadFileRequestBody(path, "path", "/faceimg/")
        )
                .enqueue(object : MyCallBack<CommonResponse>() {
                    override fun onSuccess(t: CommonResponse) {
                        // Stored before the view check, so the URL is kept even if the screen has
                        // already gone; the cast expects data to be a String.
                        faceImageUrl = t.data as String
                        if (view == null) return // the screen was left before the answer came
                        // This is the only place submit becomes enabled, so a face can only be
                        // submitted after an upload succeeds.
                        fcob_submit_face.isEnabled = true
                        fcob_status.text = ""
                        fcob_status.background = null
                    }
                })
    }
}
