document.title = 'Ad';
