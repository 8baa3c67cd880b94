/*
 * Hosts the wallet area as one container whose content the inner PageSwitcher swaps among child
 * fragments. Once the activity is created and not finishing, the wallet page is shown as the base.
 * The description pages and the H5 user center are pushed onto the child back stack, so popBack
 * returns to the page below. Each switch also sets SdkGlobals.EnabledHolder.enabled, and activity
 * results that reach this fragment are passed to the child shown last.
 */
package com.talvinix.vvsdk.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talvinix.vvsdk.session.ServiceUrls;
import com.talvinix.vvsdk.session.SdkGlobals;
import com.talvinix.vvsdk.util.ResourceUtil;

public class FrgRecharge extends FrgBase{

	/**
	 * One switcher per fragment, created at construction, so its container id is resolved then
	 * too.
	 */
	private PageSwitcher switcher=new PageSwitcher();

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
		View root= inflater.inflate(ResourceUtil.getLayoutId(activity,"ml_fragment_recharge"),null);
		return root;
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// No transaction is started while the activity is finishing.
		if(!activity.isFinishing()){
			switcher.showWallet();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switcher.forwardActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Creates each page on first use and reuses that instance later; currentFragment tracks the
	 * last page shown.
	 */
	public class PageSwitcher{

		private FrgMyWallet walletFragment;
		private FrgIngotsDesc ingotsDescFragment;
		private FrgUserCenterH5 userCenterFragment;

		private Fragment currentFragment;
		private Fragment previousFragment;
		private FrgLiveDiamondDesc liveDiamondDescFragment;


		/**
		 * Resolved by name when the switcher is created; every page replaces the content of this
		 * container.
		 */
		private int containerId= ResourceUtil.getIdResource("flyt_recharge_container");

		public void showWallet(){
			if(walletFragment==null){
				walletFragment=new FrgMyWallet();
			}
			previousFragment=currentFragment;
			currentFragment=walletFragment;
			// Set to true for the wallet and user center pages and to false for the two
			// description pages.
			SdkGlobals.EnabledHolder.enabled=true;
			// Not added to the back stack, so the wallet stays as the base that popBack never
			// removes.
			getChildFragmentManager().beginTransaction()
					.replace(containerId, walletFragment)
					.commitAllowingStateLoss();
		}

		public void showIngotsDesc(){
			if(ingotsDescFragment==null){
				ingotsDescFragment=new FrgIngotsDesc();
			}
			previousFragment=currentFragment;
			currentFragment=ingotsDescFragment;
			SdkGlobals.EnabledHolder.enabled=false;
			// commitAllowingStateLoss also commits after state has been saved, accepting that the
			// change can be lost on restore.
			getChildFragmentManager().beginTransaction()
					.replace(containerId, ingotsDescFragment)
					.addToBackStack(null)
					.commitAllowingStateLoss();
		}

		public void showLiveDiamondDesc(){
			if(liveDiamondDescFragment==null){
				liveDiamondDescFragment=new FrgLiveDiamondDesc();
			}
			previousFragment=currentFragment;
			currentFragment=liveDiamondDescFragment;
			SdkGlobals.EnabledHolder.enabled=false;
			getChildFragmentManager().beginTransaction()
					.replace(containerId, liveDiamondDescFragment)
					.addToBackStack(null)
					.commitAllowingStateLoss();
		}

		public void showUserCenter(){
			if(userCenterFragment==null){
				userCenterFragment = new FrgUserCenterH5();
				// URL and arguments are set only when the page is first created; H5_URL comes from
				// ServiceUrls.buildWalletUrl() and H5_TYPE is 0.
				userCenterFragment.setInitialUrl("ml_recharge");
				userCenterFragment.setBackVisible(true);
				Bundle bundle = new Bundle();
				bundle.putString("H5_URL", ServiceUrls.buildWalletUrl());
				bundle.putInt("H5_TYPE", 0);
				userCenterFragment.loadArguments(bundle);
			}
			previousFragment=currentFragment;
			currentFragment=userCenterFragment;
			SdkGlobals.EnabledHolder.enabled=true;
			getChildFragmentManager().beginTransaction()
					.replace(containerId, userCenterFragment)
					.addToBackStack(null)
					.commitAllowingStateLoss();
		}

		public void popBack(){
			// With only the wallet showing, the back stack is empty and nothing happens.
			if(getChildFragmentManager().getBackStackEntryCount()>0){
				getChildFragmentManager().popBackStack();
			}
		}

		public void forwardActivityResult(int requestCode, int resultCode, Intent data){
			// currentFragment is null until one of the show methods has run.
			currentFragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Gives other code access to this fragment's one switcher.
	 */
	public PageSwitcher getSwitcher() {
		return switcher;
	}

}
